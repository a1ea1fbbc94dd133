/*
 * Holds two values of independent types in public fields; the constructor sets both, and callers
 * may read or reassign them directly.
 */
package serpro.util;

public class Dupla<T1, T2>
{
	/*************************************************************************"
	Atributos
	"**************************************************************************/
	public T1 o1;
	public T2 o2;

	/*************************************************************************"
	Construtores
	"**************************************************************************/
	public Dupla(T1 o1, T2 o2)
	{
		// Both arguments are stored as given, null included, with no checks.
		this.o1 = o1;
		this.o2 = o2;
	}
}

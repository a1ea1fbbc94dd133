package serpro.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ListaDupla é uma lista cujos membros são do tipo Dupla. 
 * Assim, esta lista guarda uma dupla de valores.
 * Obs: Esta lista é um 'java.util.ArrayList'.
 * 
 */
public class ListaDupla<T1, T2> extends ArrayList<Dupla<T1, T2>>
{
	/*
	============================================
	 Construtores
	============================================
	 */
	public ListaDupla()
	{
		super();
	}

	public ListaDupla(Collection<? extends Dupla<T1, T2>> c)
	{
		super(c);
	}

	public ListaDupla(int initialCapacity)
	{
		super(initialCapacity);
	}

	/*
	============================================
	Métodos Públicos
	============================================
	*/
	/**
	 * Insere o valor em 'o1' e o valor 'o2' no fim da Lista
	 */
	public void add(T1 o1, T2 o2)
	{
		super.add(new Dupla<T1, T2>(o1, o2));
	}

	/**
	 * Insere o valor 'o1'no fim da Lista
	 */
	public void add_2(T1 o1)
	{
		// o2 is left null.
		super.add(new Dupla<T1, T2>(o1, null));
	}

	/**
	 * Insere todos os valores de 'lista1' na em 'o1' e 'o2' em branco no fim da Lista
	 */
	public boolean addAllElemento1(Collection<? extends T1> lista1)
	{
		// Each element becomes a pair with a null o2. The method returns true even for an empty
		// collection.
		for (T1 elemento : lista1)
		{
			this.add_2(elemento);
		}

		return true;
	}

	/**
	 * Insere o valor em 'o1' e o valor 'elemento2Fixo' no fim da Lista.
	 * Obs: Este último põe o mesmo elemento em todas as duplas inseridas no final da lista.
	 */
	public boolean addAll(Collection<? extends T1> lista1, T2 elemento2Fixo)
	{
		// Every new pair shares the same elemento2Fixo reference. A null collection throws
		// NullPointerException at the loop.
		for (T1 elemento : lista1)
		{
			super.add(new Dupla<T1, T2>(elemento, elemento2Fixo));
		}

		return true;
	}
}

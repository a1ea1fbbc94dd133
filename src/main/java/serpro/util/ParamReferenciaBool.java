package serpro.util;

// O Java não implementa parâmetros por referência.
// Assim, cria-se uma classe de informação por valor para servir como parâmetro por referência, caso seja necessária.
// Todos parâmetros desta bibliteca começam com '...ParamReferencia'.
public class ParamReferenciaBool
{
	/*
	============================================
	 Membros de Instância
	============================================
	 */
	public boolean parametro;

	/*
	============================================
	 Metodos Construtores
	============================================
	 */
	public ParamReferenciaBool()
	{
		// Holder passed to a method that writes parametro. The caller reads the new value after
		// the call. Defaults to false.
		parametro = false;
	}

	public ParamReferenciaBool(boolean paramRef)
	{
		parametro = paramRef;
	}
}

package serpro.util;

// O Java não implementa parâmetros por referência.
// Assim, cria-se uma classe de informação por valor para servir como parâmetro por referência, caso seja necessária.
// Todos parâmetros desta bibliteca começam com '...ParamReferencia'.
public class ParamReferenciaDouble
{
	/*
	============================================
	 Membros de Instância
	============================================
	 */
	public double parametro;

	/*
	============================================
	 Metodos Construtores
	============================================
	 */
	public ParamReferenciaDouble()
	{
		// Holder passed to a method that writes parametro. The caller reads the new value after
		// the call. Defaults to 0.
		parametro = 0;
	}

	public ParamReferenciaDouble(double paramRef)
	{
		parametro = paramRef;
	}
}

package serpro.util;

/**
 * O Java não implementa parâmetros por referência.
 * Assim, cria-se uma classe de informação por valor para servir como parâmetro por referência, caso seja necessária.
 */
public class ParamReferenciaObj<TipoParametro>
{
	/*
	============================================
	 Membros de Instância
	============================================
	 */
	public TipoParametro parametro;

	/*
	============================================
	 Metodos Construtores
	============================================
	 */
	public ParamReferenciaObj()
	{
		// Holder passed to a method that writes parametro. The caller reads it after the call.
		// Starts as null.
		parametro = null;
	}

	public ParamReferenciaObj(TipoParametro paramRef)
	{
		parametro = paramRef;
	}
}

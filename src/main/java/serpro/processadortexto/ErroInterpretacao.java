/*
 * An interpretation error that carries a message, a kind, a grouping label and, optionally, the
 * field that caused it. Its text form indents each nested sub-exception two more spaces per level,
 * and its severity is fixed at 999.
 */
package serpro.processadortexto;

import serpro.util.UtilitariosStrings;

public class ErroInterpretacao extends ExcecaoInterpretacao
{
	public ErroInterpretacao(String message,TipoExcecao tipo,String agrupamento)
	{	super(message,tipo,agrupamento);
	}

	public ErroInterpretacao(String message,TipoExcecao tipo,String agrupamento,CampoLinha campoCausador)
	{	super(message,tipo,agrupamento,campoCausador);
	}

	public ErroInterpretacao(String message,TipoExcecao tipo,ExcecaoInterpretacao excecaoAgregada,String agrupamento, CampoLinha campoCausador)
	{	
		super(message,tipo,agrupamento,campoCausador);
		// Only the aggregated exception's getExcecaoAtual is attached, as a child of this error.
		super.adicionaSubExcecao(excecaoAgregada.getExcecaoAtual());			
	}
	
	@Override
	public String toString(int identacao)
	{
		// With the prefix flag set and indentation 2, this gives "  Erro [msg]", and children are
		// rendered at indentation 4.
		String result=(UtilitariosStrings.makeString(' ',identacao))
						+(
							ExcecaoInterpretacao.prefixarExcecoesComERROouAVISO?
								"Erro ["+getMessage()+"]"
								:getMessage()
						);

		if((subExcecoes==null)||(subExcecoes.size()<=0))
		{	return(result);
		}		
		else
		{	
			for(ExcecaoInterpretacao ei:subExcecoes)
			{	result+="\n"+ei.toString(identacao+2);
			}
			return(result);
		}
	}

	@Override
	public int getSeveridade() 
	{	return(999);
	}
}

/*
 * Reads a numeric field from fixed columns of a text line, checks it against a regular expression
 * and converts it to a double. The expression is either given directly after an "er" prefix or
 * built from a mask of sign, digit and point characters. The constructor joins the mask's own
 * decimal count with an implied decimal count. extraiCampo resets valor before the base class
 * slices the line, and doInterpretaCampo matches and parses the sliced content. The value is
 * written out as SQL text, a zero-padded string, a JDBC parameter or a table column; when the
 * inherited valorNulo is set, each of these gives null, zero or empty instead.
 */
package serpro.processadortexto;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import serpro.util.UtilitariosStrings;
import serpro.util.sgbd.FuncoesSGBD;
import serpro.util.sgbd.TabelaSGBD;

public class CampoLinhaTCNumero extends CampoLinhaTextoContiguo
{
	protected String formatoEntrada;
	protected int casasDecimaisDefinidasEntrada;
	protected Pattern pattern;
	protected int qtdDigitosDecimais;

	protected double valor;
	protected double valorAoFalhar;

	private boolean destinoEhAlfa=false;
	public void setDestinoEhAlfa(boolean destinoEhAlfa)
	{	this.destinoEhAlfa=destinoEhAlfa;
	}
	public boolean isDestinoEhAlfa()
	{	return this.destinoEhAlfa;
	}

	private boolean aceitaZero=true;
	public void setAceitaZero(boolean aceitaZero)
	{	this.aceitaZero=aceitaZero;
	}
	public boolean isAceitaZero()
	{	return this.aceitaZero;
	}

	public CampoLinhaTCNumero(String nomeAmigavel, String nome, int colIni, int colFim,String formatoEntrada,int qtdDigitosDecimais)
	{
		super(nomeAmigavel, nome, colIni, colFim);
		// This must run after super so that colIni and colFim are already set, since the mask
		// length is checked against the field width.
		this.setFormatoEntrada(formatoEntrada);
		//se o formato de entrada já prevê o ponto decimal, não deve receber o qtdDigitosDecimais...
		if((qtdDigitosDecimais>0)&&(this.casasDecimaisDefinidasEntrada>0))
		{	throw new RuntimeException("qtdDigitosDecimais deve ser 0(zero) quando formato de entrada possuir ponto decimal");
		}
		// A point in the mask takes precedence. "9999.99" gives 2 decimals, and passing a nonzero
		// count with it throws. With "999999" and 2, the last two digits are implied decimals.
		this.qtdDigitosDecimais=(this.casasDecimaisDefinidasEntrada>0?this.casasDecimaisDefinidasEntrada:qtdDigitosDecimais);
	}
	
	public CampoLinhaTCNumero(String nomeAmigavel, String nome, int colIni, int colFim,String formatoEntrada)
	{
		this(nomeAmigavel, nome, colIni, colFim,formatoEntrada,0);
	}

	/**
	 * valor is reset to valorAoFalhar on each extraction, so a field allowed to fail keeps that
	 * value when its content does not match or does not parse.
	 */
	public void setPodeFalhar(boolean podeFalhar,double valorAoFalhar,AvisoInterpretacao.TipoSeveridade severidadeAvisoGerado)
	{
		super.setPodeFalhar(podeFalhar,severidadeAvisoGerado);
		this.valorAoFalhar=valorAoFalhar;
	}

	public String getFormatoEntrada() 
	{	return formatoEntrada;
	}

	/**
	 * An "er" prefix takes the rest as a raw regex, with no width check and no decimal count.
	 * Otherwise each mask character becomes a one-character possessive class. For example,
	 * "S999.99" on a 7-column field gives a sign, three digits, a [.,] separator and two digits.
	 */
	public void setFormatoEntrada(String formatoEntrada) 
	{	
		// Reset first so that a previous mask's decimal count does not survive a new format
		// without a point.
		this.casasDecimaisDefinidasEntrada=0;
		// formato iniciado por "er": o restante é uma expressão regular
		if(formatoEntrada.indexOf("er")==0)
		{
			try
			{
				this.pattern=Pattern.compile(formatoEntrada.substring(2));
			}
			catch(PatternSyntaxException ex)
			{
				throw new RuntimeException(ex.getMessage());
			}
		}
		//caracteres aceitos: "." ; "S" ; "s" ; "0" ; "1" e "9"
		else if(Pattern.matches("[Ss]?+[019]+[.]?+[019]*?",formatoEntrada))
		{
			// Width is inclusive, so columns 10 to 16 need a 7-character mask.
			if(formatoEntrada.length()!=(this.colFim-this.colIni+1))
			{	throw new RuntimeException("formatoEntrada \""+formatoEntrada+"\" deve ter "+(this.colFim-this.colIni+1)+" caracteres (conforme ColIni e ColFim especificados)");
			}
			StringBuffer buf=new StringBuffer("");
			for(int i=0;i<formatoEntrada.length();i++)
			{
				switch(formatoEntrada.charAt(i))
				{
					// 'S' requires a sign, while 's' also accepts a blank in that position.
					case 'S':
					{	buf.append("[-+]{1}+");
						break;
					}
					case 's':
					{	buf.append("[-+ ]{1}+");
						break;
					}
					case '.':
					{	buf.append("[.,]{1}+");
						// This counts the mask characters after the point: for "9999.99", i is 4,
						// so 7-1-4 gives 2.
						this.casasDecimaisDefinidasEntrada=formatoEntrada.length()-1-i;
						break;
					}
					// '0' accepts a digit or a space, '1' only a nonzero digit, and '9' any digit.
					case '0':
					{	buf.append("[\\d ]{1}+");
						break;
					}
					case '1':
					{	buf.append("[123456789]{1}+");
						break;
					}
					case '9':
					{	buf.append("[\\d]{1}+");
						break;
					}
				}
			}
			pattern=Pattern.compile(buf.toString());
		}
		else
		{	
			throw new RuntimeException("formatoEntrada \""+formatoEntrada+"\" n\u00e3o \u00e9 um formato v\u00e1lido");
		}
		this.formatoEntrada=formatoEntrada;
	}

	@Override
	protected String extraiCampo(String linha) throws ExcecaoInterpretacao
	{	this.valor=(this.podeFalhar?this.valorAoFalhar:0); //reinicia valor antes de tentar fazer a conversão
		return super.extraiCampo(linha);
	}

	@Override
	/**
	 * Interpreta/valida o conteúdo numérico com o formato definido;
	 * Neste método, o conteúdo
	 * será convertido para o padrão numérico de "." (ponto) como separador decimal e (se tiver)
	 * os dígitos decimais serão tratados conforme a {@link #qtdDigitosDecimais}
	 */
	public void doInterpretaCampo(String linha,String conteudoCampo) throws ExcecaoInterpretacao
	{
		// matches() must cover the whole content. With mask "000", the content "1 2" matches but
		// then fails Double.valueOf, because trim removes only outer spaces.
		if(pattern.matcher(conteudoCampo).matches())
		{
			try
			{	
				// With implied decimals (a mask without a point), a point is inserted before the
				// last qtdDigitosDecimais characters. For example "0012345" with 2 becomes
				// "00123.45", which is 123.45. Otherwise the content's own separator is used, a
				// comma being read as the decimal point.
				this.valor=Double.valueOf(
												(qtdDigitosDecimais>0&&casasDecimaisDefinidasEntrada==0?
													conteudoCampo.substring(0,conteudoCampo.length()-qtdDigitosDecimais)
														+ "."
														+ conteudoCampo.substring(conteudoCampo.length()-qtdDigitosDecimais)
													:(conteudoCampo.replaceAll(",","."))
												).trim()
										);
				// A tolerance of 1e-11 makes "0.00" and "-0" count as zero when zero is not
				// accepted.
				if((!aceitaZero)&&(Math.abs(this.valor)<=0.00000000001))
				{	throw (new ErroInterpretacao("Conte\u00fado zerado ["+conteudoCampo+"]",ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO,"Conte\u00fado num\u00e9rico zerado",this));
				}
			}
			catch(NumberFormatException e)
			{
				throw (new ErroInterpretacao("N\u00famero inv\u00e1lido ["+(conteudoCampo.trim().equals("")?CampoLinha.CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS:conteudoCampo)+"]",ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO,"Conte\u00fado num\u00e9rico \u00e9 inv\u00e1lido",this));
			}
		}
		else
		{
			throw(new ErroInterpretacao("Conte\u00fado inv\u00e1lido ["+(conteudoCampo.trim().equals("")?CampoLinha.CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS:conteudoCampo)+"]",ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO,"Conte\u00fado de campo num\u00e9rico fora do padr\u00e3o estabelecido para o mesmo",this));
		}
	}

	@Override
	public String asSQLString()
	{	
		// Rounding to qtdDigitosDecimais is delegated to the SGBD helper. A null field yields the
		// literal 0.
		return(this.valorNulo?"0":FuncoesSGBD.getDefaultInstance().cmdRound(valor, qtdDigitosDecimais));
	}
	@Override
	public String asString()
	{	
		// The pattern has width minus decimals zeros, a point, and then the decimals. Width 7 with
		// 2 decimals gives "00000.00", so 123.45 becomes "00123.45"; DecimalFormat uses the
		// default locale's separator.
		return(this.valorNulo?"":(new DecimalFormat((UtilitariosStrings.makeString('0',(colFim-colIni+1)-qtdDigitosDecimais))+(qtdDigitosDecimais==0?"":"."+UtilitariosStrings.makeString('0',qtdDigitosDecimais)))).format(valor));
	}
	/**
	 * Both separators are stripped, so "00123.45" becomes "0012345", the implied-decimal layout.
	 */
	@Override
	public String asStringParaArqTXT()
	{	return asString().replaceAll("[.,]", "");
	}
	public double asDouble()
	{	
		return(this.valorNulo?0:this.valor);
	}
	public long asLong()
	{	
		// The cast truncates toward zero: 12.9 gives 12 and -12.9 gives -12.
		return(this.valorNulo?0:(long)this.valor);
	}
	/**
	 * A text destination receives the zero-padded asString form; otherwise the raw double is sent.
	 */
	public void colocaNoParametro(PreparedStatement prepRecSet,int noParam) throws SQLException
	{
		if(valorNulo)
		{	prepRecSet.setNull(noParam,Types.NUMERIC);
		}
		else if(destinoEhAlfa)
		{	prepRecSet.setString(noParam, asString());
		}
		else
		{	
			prepRecSet.setDouble(noParam, valor);
		}
	}
	
	/**
	 * valor returns to 0 here, not to valorAoFalhar.
	 */
	@Override
	public void limpa()
	{
		super.limpa();
		this.valor=0;
	}
	
	/**
	 * Fields with decimals are always set as double, whatever destinoEhAlfa says. Only integer
	 * fields go to a string or to a truncated long.
	 */
	@Override
	public void setValorCampoSGBD(TabelaSGBD.CampoTabelaSGBD campoSGBD) throws SQLException
	{
		if(this.valorNulo)
		{	campoSGBD.setNull();
		}
		else 
		{	if(this.qtdDigitosDecimais!=0)
			{	campoSGBD.setDouble(this.valor);
			}
			else
			{	if(this.destinoEhAlfa)
				{	campoSGBD.setString(this.asString());
				}
				else
				{	campoSGBD.setLong((long)this.valor);
				}
			}
		}
	}
	
	
	/**
	 * Values are equal only when the other field is also numeric with the same null state and,
	 * when not null, has exactly the same double, with no tolerance.
	 */
	@Override
	public boolean valorIgual(CampoLinha campoParaCompararValor)
	{	if( !(	(campoParaCompararValor instanceof CampoLinhaTCNumero)
				&&(
					(this.valorNulo==campoParaCompararValor.valorNulo)
					&&(
						(this.valorNulo)
						||(this.valor==((CampoLinhaTCNumero)campoParaCompararValor).valor)
					)
				)
			)
		)
		{	return(false);
		}
		return(true);
	}
	


}

package serpro.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * UtilitariosStrings é uma biblioteca útil para manipulação de strings. 
 */
public class UtilitariosStrings
{
	/*
	============================================
	Attributos
	============================================
	*/
	/**
	 * TipoAbordagemString é um inventário de abordagens que uma 
	 * String pode fazer diante de alguma rotina de tamanho fixo.
	 */
	public static enum TipoAbordagemString
	{
		ESQUERDA ,
		DIREITA ;

		/**
		 * Returns the other side. The default branch is never reached with only these two
		 * constants.
		 */
		public TipoAbordagemString getOposto()
		{
			switch (this)
			{
				case ESQUERDA:
					return DIREITA;

				case DIREITA:
					return ESQUERDA;

				default:
					return null;
			}
		}
	}

	/*
	============================================
	Methodos Estáticos
	============================================
	*/

	/**
	 * isLetter retorna true caso o caracter seja um dos caracteres acentuados de ACENTOS_PADRAO.
	 */
	public static boolean isLetter(char c)
	{
		// True only for the accented letters listed, not for plain letters.
		if (ACENTOS_PADRAO.indexOf(c) >= 0)
			return true;

		return false;
	}
	/**
	 * Order matters: the char at each index maps to the char at the same index in
	 * TRADUCAO_ACENTOS_PADRAO.
	 */
	public static final String ACENTOS_PADRAO = "áàãââÁÀÃÂéêÉÊíÍóõôÓÔÕúüÚÜçÇñÑ";
	public static final String TRADUCAO_ACENTOS_PADRAO = "aaaaaAAAAeeEEiIoooOOOuuUUcCnN";

	static
	{
		// Checked only when assertions are enabled. removeAcentos checks the same rule on every
		// call.
		assert ACENTOS_PADRAO.length() == TRADUCAO_ACENTOS_PADRAO.length();
	}

	/**
	 * removeAcentos remove os caracteres acentuáveis da tabela ISO-8859-1 (Latin-1)
	 */
	public static String removeAcentos(String campo)
	{
		return removeAcentos(campo, ACENTOS_PADRAO, TRADUCAO_ACENTOS_PADRAO);
	}

	/**
	 * removeAcentos substitui os caracteres de acordo com os parâmetros passados (eles devem estar na mesma ordem)
	 */
	public static String removeAcentos(String campo, String acentos, String traducao)
	{
		// Each char is replaced on its own, so the result keeps the input length.
		if (acentos.length() != traducao.length())
			throw new StringIndexOutOfBoundsException("acentos e traducao devem ter mesmo tamanho");

		char[] campoArr = campo.toCharArray();
		int idxTrad;

		for (int i = 0; i < campoArr.length; i++)
		{
			if ((idxTrad = acentos.indexOf(campoArr[i])) >= 0)
				campoArr[i] = traducao.charAt(idxTrad);
		}

		return new String(campoArr);
	}

	/**
	 * Retorna a string referente ao stacktrace
	 * @param e
	 * @return
	 */
	public static String getStackTraceForException(Throwable e)
	{
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		PrintStream stm = new PrintStream(result, true);

		e.printStackTrace(stm);

		return result.toString();
	}

	/**
	 * makeString efetua uma cópia de 'chr' repetidamente, e 'qtdRepeticao'.
	 */
	public static String makeString(char chr, int qtdRepeticao)
	{
		// A count of 0 gives an empty string. A negative count throws NegativeArraySizeException.
		char[] sbuf = new char[qtdRepeticao];

		Arrays.fill(sbuf, chr);

		return new String(sbuf);
	}

	/**
	 * rTrim retira os espaços em branco do fim da string.
	 */
	public static String rTrim(String source)
	{
		int tam = source.length();

		// Only the space char is removed, not tabs. A string with no trailing space is returned as
		// is, and a string of only spaces gives an empty string.
		if (tam > 0 && source.charAt(tam - 1) == ' ')
		{
			for (int i = tam - 1; i >= 0; i--)
			{
				if (source.charAt(i) != ' ')
					return source.substring(0, i + 1);
			}

			return "";
		}

		return source;
	}

	/**
	 * Identa uma string.
	 * Logo, ela adiciona este número de espaços em toda nova linha da string passada.
	 */
	public static String identaString(String source, int qtdEspacos)
	{
		String ident = makeString(' ', qtdEspacos);

		//linfeed '0xa' para CrLinfeed '0xd'+'0xa'
		return (ident + acertaNovaLinhaParaWindows(source)).replaceAll("\r\n", "\r\n" + ident).replaceAll("\r\n", "\n");
	}

	/**
	 * Faz com que uma string tenha um tamanho específico.
	 * Se menor, adiciona do lado direito espaços em branco até o tamanho ser alcançado.
	 * Se maior, corta da direita.
	 */
	public static String fixaTamanho(String source, int tamanho)
	{
		return fixaTamanho(source, tamanho, ' ', TipoAbordagemString.DIREITA, "");
	}

	public static String fixaTamanho(String source, int tamanho, String strFinalCasoHajaCorte)
	{
		return fixaTamanho(source, tamanho, ' ', TipoAbordagemString.DIREITA, strFinalCasoHajaCorte);
	}

	/**
	 * Faz com que uma string tenha um tamanho específico.
	 * Se menor, adiciona 'chrParaPreenchimento' no 'tipoPreenchimentoOuCorte' da string até o tamanho ser alcançado.
	 * Se maior, corta da direita (ou da esquerda).
	 */
	public static String fixaTamanho(String source, int tamanho, char chrParaPreenchimento, TipoAbordagemString tipoPreenchimentoOuCorte)
	{
		return fixaTamanho(source, tamanho, chrParaPreenchimento, tipoPreenchimentoOuCorte, "");
	}

	/**
	 * Faz com que uma string tenha um tamanho específico.
	 * Se menor, adiciona 'chrParaPreenchimento' no lado indicado por 'tipoPreenchimentoOuCorte' até o tamanho ser alcançado.
	 * Se maior, corta da direita (ou da esquerda) e acrescenta a strFinalCasoHajaCorte no lugar do que fora cortado
	 */
	public static String fixaTamanho(String source, int tamanho, char chrParaPreenchimento, TipoAbordagemString tipoPreenchimentoOuCorte, String strFinalCasoHajaCorte)
	{
		// A null source yields only fill chars. strFinalCasoHajaCorte must be no longer than
		// tamanho, or the cut gets an out-of-range index.
		if (source == null)
			return makeString(chrParaPreenchimento, tamanho);

		if (strFinalCasoHajaCorte == null)
			strFinalCasoHajaCorte = "";

		///Aranca se hum é menor, maior ou igual ao outro
		if (source.length() > tamanho)
		{
			// The marker takes the place of the cut part within tamanho. Example: abcdefgh with 5
			// and marker ... gives ab... when cutting right and ...gh when cutting left.
			if (tipoPreenchimentoOuCorte == TipoAbordagemString.ESQUERDA)
				source = strFinalCasoHajaCorte + source.substring(source.length() - tamanho + strFinalCasoHajaCorte.length());
			else
				source = source.substring(0, tamanho - strFinalCasoHajaCorte.length()) + strFinalCasoHajaCorte;
		}
		else if (source.length() < tamanho)
		{
			if (tipoPreenchimentoOuCorte == TipoAbordagemString.ESQUERDA)
				source = makeString(chrParaPreenchimento, tamanho - source.length()) + source;
			else
				source += makeString(chrParaPreenchimento, tamanho - source.length());
		}

		return source;
	}

	/**
	 * acertaNovaLinhaParaWindows acerta uma string que possui CRs e/ou Linfeed de modo que todas os CrLinfeed estejam nos nos caracteres '0xd'+'0xa' 
	 */
	public static String acertaNovaLinhaParaWindows(String source)
	{
		StringBuffer result = new StringBuffer(source);
		char[] sourceChr = source.toCharArray();
		char charAnt = 0;
		int acumulado = 0;

		for (int i = 0; i < source.length(); i++)
		{
			if (sourceChr[i] == '\n' && charAnt != '\r')
			{
				// acumulado counts the CRs already inserted, which shift positions in result. An
				// existing CR LF or a lone CR is left unchanged.
				result.insert(i + acumulado++, '\r');
			}

			charAnt = sourceChr[i];
		}

		return result.toString();
	}

	/**
	 * isNumeric retorna true se a string for númerica (só há numerais digits)
	 */
	public static boolean isNumeric(String stEnt)
	{
		// An empty string returns true. Character.isDigit also accepts non-ASCII digits.
		for (char c : stEnt.toCharArray())
		{
			if (!Character.isDigit(c))
				return false;
		}
		return true;
	}

	//----------------------------------
	public static int ContaPalavras(String Frase)
	{
		int retorno = 0;

		/**
		 * Countar quantas palavras tem nessa frase (separador de palavras é espaço em branco).
		 */
		if (Frase != null)
		{
			// A null phrase counts as 0 words.
			StringTokenizer testeFrase = new StringTokenizer(Frase);
			//O método 'countTokens' conta as sequências de termos, 
			//Ele vai dividindo em 'tokens' e contando, sempre finalizando com o separador padrão = espaço, \t, \n, \r e \f. 
			retorno = testeFrase.countTokens();
		}

		return retorno;
	}

	/**
	 * separadorDePalavras must not be empty. Examples with a comma: a,b gives 2, a,b, gives 2, ,a
	 * gives 1, and text without a separator, even empty text, gives 1.
	 */
	public static int ContaPalavras(String Frase, String separadorDePalavras)
	{
		int pos = 0,
			count = 0;

		if (Frase == null || separadorDePalavras == null)
			return count;

		/*
		 Countar quantas palavras tem nessa frase:
		 Countar quantos separadores de palavras, dados por parâmetro, tem e retornar o número do que seria o tamanho dessa frase (essa frase não terminando com o separador de palavras).
		 */
		pos = Frase.indexOf(separadorDePalavras, pos);

		if (pos == 0) ///Para contar quantas palavras existem, haverá uma palavra a mais para cada separador de palavra existente na frase
		{
			count = 0; ///se o primeiro separador de tudo começa na 1ª posição, não existe palavras ali, então não tem a primeiro palavra

		}
		else
		{
			///_Caso trivial, deve existir ao menos uma palavra para ser contada, inicialmente contar 1 palavra para cada separado encontrado
			count = 1;
		}

		///Contar os separadores de palavras
		while (pos != -1)
		{
			// On the first pass pos has not advanced yet, so the first separator found is counted
			// here.
			pos = Frase.indexOf(separadorDePalavras, pos);                      ///encontra a posição do próximo separador, a partir da posição do último
			if (pos != -1 && pos != Frase.length() - 1)///Regra, s separadores não podem estar no fim da frase nem no fim da palavra
				count += 1;     ///atualiza o número de palavras contadas.

			if (pos != -1)
				pos += separadorDePalavras.length();   ///atualiza a posição para achar o próximo separador a partir da próxima posição, não precisar voltar a frase toda à cada busca do proxímo separador.

		}

		return count;
	}

	/**
	 * CPF, CNPJ: recebe a informação com mascara e retorna sem mascara.
	 */
	public static String retiraMascara(String texto)
	{
		// Removes ASCII punctuation and whitespace only. Letters and all other chars stay.
		return texto.replaceAll("[\\p{Punct}\\p{Space}]", "");
	}

	public static String formataCNPJ(String valor)
	{
		String retorno = retiraMascara(valor);
		// Fewer than 14 chars after unmasking returns the input unchanged, and chars beyond 14 are
		// dropped. Example: 11222333444455 gives 11.222.333/4444-55.
		if (retorno.length() < 14)
			return valor;

		retorno = retorno.substring(0, 2) + "." + retorno.substring(2, 5) + "." + retorno.substring(5, 8) //12.345.678
				+ "/" + retorno.substring(8, 12) + "-" + retorno.substring(12, 14); //.../1234-12

		return retorno;
	}

	public static String formataCPF(String valor)
	{
		String retorno = retiraMascara(valor);

		// Padding to 11 keeps the substrings in range, and chars beyond 11 are dropped. Example:
		// 12345678901 gives 123.456.789-01.
		for (int i = 11 - retorno.length(); i > 0; i--)
		{
			retorno = retorno.concat(" "); //completa o cpf com espaço, se tiver menos de 11 digitos.
		}

		retorno = retorno.substring(0, 3) + "." + retorno.substring(3, 6) + "." + retorno.substring(6, 9)
				+ "-" + retorno.substring(9, 11);

		return retorno;	
	}
}

package serpro.geradortexto;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

/**
 * <p>
 * Campo numerico, com determinadas restricoes.<br>
 * Ele <b>NUNCA</b> devera' conter letras
 * </p>
 * <p>
 * A mascara sera' descrita como conteudo DENTRO do tamanho do campo. O tamanho do campo tera' o tamanho da mascara
 * </p> 
 * <p> Exemplo para 7 posicoes: s000:000 => O " " indica o local aonde sera' colocado o sinal.<br> Um campo tera'
 *         um caractere reservado para sinal, caso o formato contenha os caracteres "s" [MINUSCULA],para preencher
 *         com ' ' [BRANCO] caso o nro nao seja negativo e com '-' caso seja negativo<br>
 *         ou "S" para preencher com '+'/'-' conforme + ou -</p>
 * <p>
 * No exemplo acima, <b>a parte inteira tera' 3 posicoes</b> (000) independente do que for informado no conteudo, e a<br>
 * <b>a parte decimal tera' 3 posicoes</b> (000).
 * E um separador decimal (:) . <br>
 *         
 * </p>
 * <p> Exemplo para  8 posicoes: s000.000 => O " " indica o local aonde sera' colocado o sinal.<br> No exemplo acima, <b>
 * a parte inteira tera' 3 posicoes</b> (000) independente do que for informado no conteudo, e a<br>
 * <b>a parte decimal tera' 3 posicoes</b> (000).
 * E um separador decimal (.):<br>
 * Exemplos:
 * <ul>
 * <li> 045.678</li>
 * <li> 005.000</li>
 * <li> 001.678</li>
 * <li>RESTRICAO: <b>NAO PODE TER NUMEROS ANTES DE MINUSCULA</b></li>
 * </ul>
 * </p>
 */
public class CampoLinhaTCOutNumerico extends CampoLinhaTCOut {
	// **************************************************************************
	// ATRIBUTOS SOBRE A MASCARA DE SAIDA DO NUMERO
	// **************************************************************************
	private String mascaraInteiros;
	private String mascaraDecimais;
	private String mascaraSinal;
	private String separador;
	private String constantesAntesParteInteira;
	private String constantesAposParteInteira;
	private String constantesAntesParteDecimal;
	private String constantesAposParteDecimal;

	/*
	 * buffer reaproveitado a cada formatacao do conteudo
	 */
	private final StringBuilder resultConteudoFormatado = new StringBuilder(getTamanho());

	/**
	 * Cloned so the separator changes below stay in this copy.
	 */
	private static final DecimalFormatSymbols simbolos = (DecimalFormatSymbols) DecimalFormatSymbols.getInstance()
			.clone();
	static {
		simbolos.setDecimalSeparator(',');
		simbolos.setMinusSign('-');
		simbolos.setGroupingSeparator('.');
	}

	protected String mascaraSaidaNumero;

	/**
	 * Keeps up to 19 fraction digits; decimals beyond the mask width are cut later, not rounded
	 * here.
	 */
	private final static DecimalFormat formatadorNro = new DecimalFormat("###################.###################",
			simbolos);

	/**
	 * Only '0' and '#' are mask digits; every other character is a constant copied as is.
	 */
	private static final String CHARS_ACEITOS_MASCARA_NUMERO = "0#";

	public CampoLinhaTCOutNumerico(String nome, String alias, int iniCol, int fimCol, String mascaraSaidaNumero) {
	  super(nome, alias, iniCol, fimCol);
		this.setMascaraSaidaNumero(mascaraSaidaNumero);
	}	

	/**
	 * 
	 * Armazene a mascara de saida do nro
	 * @param mascaraSaidaNumero
	 */
	public void setMascaraSaidaNumero(String mascaraSaidaNumero) {
		String[] mascaraSeparada = null;
		if (mascaraSaidaNumero.contains(":")) {
			if (mascaraSeparada != null)
				throw new IllegalArgumentException(
						this + ":':' e '.' e ',' não são aceitos na máscara concomitantemente");
			mascaraSeparada = mascaraSaidaNumero.split("\\:");
			this.separador = ":";
		}

		// Only one kind of separator may appear; a second kind found here throws. Repeats of the
		// same kind split into more parts, of which only the first two are used.
		if (mascaraSaidaNumero.contains(".")) {
			if (mascaraSeparada != null)
				throw new IllegalArgumentException(
						this + ":':' e '.' e ',' não são aceitos na máscara concomitantemente");
			mascaraSeparada = mascaraSaidaNumero.split("\\.");
			this.separador = ".";
		}

		if (mascaraSaidaNumero.contains(",")) {
			if (mascaraSeparada != null)
				throw new IllegalArgumentException(
						this + ":':' e '.' e ',' não são aceitos na máscara concomitantemente");
			mascaraSeparada = mascaraSaidaNumero.split("\\,");
			this.separador = ",";
		}
		
		if (mascaraSeparada == null) {
			mascaraSeparada = new String[] { mascaraSaidaNumero };
			this.separador = null; // vai ter so' a parte inteira
		}
		
		// The sign column is recognized only as the very first character of the mask, before any
		// constant.
		if ((mascaraSeparada[0].startsWith("S")) || (mascaraSeparada[0].startsWith("s"))) {
			this.mascaraSinal = mascaraSeparada[0].substring(0, 1);
			mascaraSeparada[0] = mascaraSeparada[0].substring(1);
		} else
			this.mascaraSinal = null;

		// /////////////////
		// EXTRAI PARTE INTEIRA DA MASCARA
		// /////////////////
		String marcaraDesmembrada[] = separaMascaraDeConstantes(mascaraSeparada[0]);
		this.constantesAntesParteInteira = marcaraDesmembrada[0];
		this.mascaraInteiros = marcaraDesmembrada[1];
		this.constantesAposParteInteira = marcaraDesmembrada[2];

		// A trailing separator with nothing after it, as in "s###:", still leaves one part,
		// because String.split drops trailing empty strings; separador stays set but no decimal
		// digits are written.
		if (mascaraSeparada.length < 2) {
			this.mascaraDecimais = null;
			this.constantesAntesParteDecimal = null;
			this.constantesAposParteDecimal = null;
		} else {
			// /////////////////
			// EXTRAI PARTE DECIMAL DA MASCARA
			// /////////////////
			String marcaraDesmembrada1[] = separaMascaraDeConstantes(mascaraSeparada[1]);
			this.constantesAntesParteDecimal = marcaraDesmembrada1[0];
			this.mascaraDecimais = marcaraDesmembrada1[1];
			this.constantesAposParteDecimal = marcaraDesmembrada1[2];
		}

		// conteudo de teste, usado para validar o tamanho resultante da mascara
		setConteudo(0);

		// apos montar a mascara, verificar se o tamanho da mascara resultante eh o mesmo do tamanho declarado no
		// construtor
		// para o campo
		int testeTamanho = getConteudoFormatado().length();
		// Width check: "s000.000" gives 1 + 3 + 1 + 3 = 8 characters, while the ':' in "S000:000"
		// counts nothing, giving 7.
		if (testeTamanho != getTamanho())
			throw new RuntimeException(this //
					+ ":Tamanho [" + getTamanho() + " caracteres]" //
					+ " para o campo [" + getNome() + "]" //
					+ " incompatível com máscara fornecida [" + mascaraSaidaNumero + "]," //
					+ " que resulta em um tamanho de [" + testeTamanho + "]");

		// Stored only once the width check has passed.
		this.mascaraSaidaNumero = mascaraSaidaNumero;
	}

	/**
	 * Separa a mascara completa em 3 blocos: constantes antes dos caracteres de mascara ('0' e '#'), os caracteres
	 *        de mascara, e constantes depois deles. O '#' e' trocado por ' '.
	 *        Exemplos: "ab00#cd" antes = "ab", mascara = "00 ", depois = "cd"; "000" antes = "", mascara = "000",
	 *        depois = ""
	 * @param mascaraCompleta mascara inteiras
	 * @return [0]=constantes antes, [1]=mascara, [2]=constantes depois
	 */
	public String[] separaMascaraDeConstantes(String mascaraCompleta) {
		int idx = 0;
		String result[] = { "", "", "" };
		// Runs as a small state machine. idx 0 collects leading constants and moves to 1 on the
		// first '0' or '#'. It moves to 2 on the next other character. A mask character after
		// trailing constants makes it 3 and throws. An empty mask returns three empty strings.
		for (char c : mascaraCompleta.toCharArray()) {
			// PODE HAVER O TRECHO: IDX=0,CONST,IDX=1,MASCARA, IDX=2,CONST
			// PODE HAVER O TRECHO: IDX=0,MASCARA, IDX=1,CONST
			// PODE HAVER O TRECHO: IDX=0,CONST, IDX=1,MASCARA
			// NUNCA PODE HAVER TRECHO NESSE FORMATO: IDX=0,CONST,IDX=1,MASCARA,IDX=2,CONST,IDX=3,MASCARA
			if (((idx == 0) || (idx == 2)) && (CHARS_ACEITOS_MASCARA_NUMERO.indexOf(c) >= 0))
				idx++;
			else if ((idx == 1) && (CHARS_ACEITOS_MASCARA_NUMERO.indexOf(c) < 0))
				idx++;

			if (idx > 2)
				throw new IllegalArgumentException(this + "==> máscara mal formada");

			if (c == '#')
				c = ' ';
			result[idx] += c;
		}
		return result;
	}

	@Override
	public String getConteudoPreenchido() {
		// Null content skips formatting and the width check and returns the null value as is.
		if (getConteudo() == null)
			return getValorQuandoNull();

		// SO' DEVE OBTER UM NUMERO POIS A ATRIBUICAO EM SETCONTEUDO FOI FORCADA
		String result = getConteudoFormatado();
		if (result.length() != getTamanho())
			throw new RuntimeException(this + ":Tamanho para o campo [" + getNome() + "] difere de [" + getTamanho()
					+ " caracteres]: conteúdo: [" + result + "]");
		return result;
	}

	protected String getConteudoFormatado() {
		// Content must not be null here; getConteudoPreenchido checks for null before calling
		// this. Non-Number content would fail this cast, which procedimentosAposSetConteudo
		// prevents.
		Number conteudo = (Number) getConteudo();
		// limpa o buffer a cada operacao
		resultConteudoFormatado.setLength(0);
		// Only values below zero get '-'; 0 and -0.0 get '+' with "S" and ' ' with "s".
		if (mascaraSinal != null)
			if (conteudo.doubleValue() < 0)
				resultConteudoFormatado.append('-');
			else if (mascaraSinal.equals("S")) // obrigatoriamente maisculo
				resultConteudoFormatado.append('+');
			else
				resultConteudoFormatado.append(' ');

		// Splits on ',' because that is the decimal separator set in the static block; changing
		// those symbols breaks this split. The minus sign is dropped below since the sign column
		// is written above, so without 's' or 'S' in the mask a negative value prints like its
		// absolute value.
		String conteudoDividido[] = formatadorNro.format(conteudo).split("\\,");

		// An empty integer part is read as 0 and a leading '-' is dropped, so "-0" becomes "0";
		// for "s000.000", -0.002 ends up as "-000.002".
		if (conteudoDividido[0].length() == 0)
			conteudoDividido[0] = "0";
		else if (conteudoDividido[0].startsWith("-"))
			conteudoDividido[0] = conteudoDividido[0].substring(1);

		resultConteudoFormatado.append(constantesAntesParteInteira);
		resultConteudoFormatado.append(//
				formataParteInteira(conteudo, Long.parseLong(conteudoDividido[0]), this.mascaraInteiros));

		resultConteudoFormatado.append(constantesAposParteInteira);

		if (separador != null) {
			String conteudoDecimal;
			// No fraction from the formatter means "0", which the decimal mask then pads: 1 in
			// "S###:00" gives "+  100".
			if (conteudoDividido.length < 2)
				conteudoDecimal = "0";
			else
				conteudoDecimal = conteudoDividido[1];
			// With ':' the decimal point is implied and takes no column: "S000:000" with 45.1
			// gives "+045100", 7 characters.
			if (!separador.equals(":"))
				// se for ":" o separador fica implicito e nao vai para a saida
				resultConteudoFormatado.append(separador);

			// Example for "00000000:00   ": 123678.9876 gives "00123678", then "98", then the
			// three trailing spaces: "0012367898   ".
			if (mascaraDecimais != null) { // se tem parte decimal
				resultConteudoFormatado.append(constantesAntesParteDecimal);
				resultConteudoFormatado.append(//
						formataParteDecimal(conteudo, conteudoDecimal, mascaraDecimais));
				resultConteudoFormatado.append(constantesAposParteDecimal);

			}// fim tem parte decimal
		}
		return resultConteudoFormatado.toString();
	}

	/**
	 * Left-pads with the leftmost mask characters, so digits overwrite the mask from the right: 5
	 * in "000" gives "005", 45 in "  0 " (from "##0#") gives "  45". More digits than the mask
	 * holds throws IllegalArgumentException.
	 */
	protected String formataParteInteira(Number nroCompleto, long nro, String mascara) {
		StringBuilder result = new StringBuilder(Long.toString(nro));
		if (result.length() > mascara.length())
			throw new IllegalArgumentException(this + ":parte inteira do nro [" + nroCompleto
					+ "] não cabe na máscara definida");
		int tamOriginal = result.length();
		result.insert(0, mascara.substring(0, mascara.length() - tamOriginal));
		return result.toString();
	}

	/**
	 * Decimals are cut, never rounded, to the mask width, and short ones are filled from the rest
	 * of the mask: "1234567" in "0000" gives "1234"; "02" in "   " (from "###") gives "02 ".
	 */
	protected String formataParteDecimal(Number nroCompleto, String conteudoDecimal, String mascara) {
		StringBuilder result = new StringBuilder(conteudoDecimal);
		int tamOriginal = result.length();

		if (tamOriginal > mascara.length())
			return result.substring(0, mascara.length());
		else if (tamOriginal < mascara.length())
			return result.append(mascara.substring(tamOriginal)).toString();
		return result.toString();
	}

	@Override
	public void procedimentosAposSetConteudo(Object conteudo) {
		// Null and any Number subtype are accepted; other types throw.
		if ((conteudo != null) && !(conteudo instanceof Number))
			throw new IllegalArgumentException(this + ":Tipo " + conteudo.getClass().getSimpleName() + " não aceito");
	}

	/**
	 * Self check run by hand; each case throws RuntimeException when the output differs.
	 */
	public static void main(String[] args) {
		CampoLinhaTCOutNumerico c1 = new CampoLinhaTCOutNumerico("c1", "c1", 1, 7, "S000:000");
		CampoLinhaTCOutNumerico c2 = new CampoLinhaTCOutNumerico("c2", "c2", 1, 8, "s000.000");
		CampoLinhaTCOutNumerico c3 = new CampoLinhaTCOutNumerico("c3", "c3", 1, 8, "s###,###");
		CampoLinhaTCOutNumerico c4 = new CampoLinhaTCOutNumerico("c4", "c4", 1, 4, "s###:");
		CampoLinhaTCOutNumerico c5 = new CampoLinhaTCOutNumerico("c5", "c5", 1, 7, "##0#:###");
		CampoLinhaTCOutNumerico c6 = new CampoLinhaTCOutNumerico("c6", "c6", 1, 7, "S###:###");
		CampoLinhaTCOutNumerico c7 = new CampoLinhaTCOutNumerico("c7", "c7", 1, 6, "S###:00");
		CampoLinhaTCOutNumerico c8 = new CampoLinhaTCOutNumerico("c8", "c8", 1, 7, "S######");
		CampoLinhaTCOutNumerico c9 = new CampoLinhaTCOutNumerico("c9", "c9", 1, 11, "S00000.0000");
		CampoLinhaTCOutNumerico c0 = new CampoLinhaTCOutNumerico("c0", "c0", 1, 13, "00000000:00   ");

		c1.setConteudo(45.1);
		System.out.println(c1.getConteudo() + " " + c1.mascaraSaidaNumero + " ==> [" + c1.getConteudoFormatado() + "]");
		if (!"+045100".equals(c1.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c1.setConteudo(45.678);
		System.out.println(c1.getConteudo() + " " + c1.mascaraSaidaNumero + " ==> [" + c1.getConteudoFormatado() + "]");
		if (!"+045678".equals(c1.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c1.setConteudo(0);
		System.out.println(c1.getConteudo() + " " + c1.mascaraSaidaNumero + " ==> [" + c1.getConteudoFormatado() + "]");
		if (!"+000000".equals(c1.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c2.setConteudo(45.678);
		System.out.println(c2.getConteudo() + " " + c2.mascaraSaidaNumero + " ==> [" + c2.getConteudoFormatado() + "]");
		if (!" 045.678".equals(c2.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c2.setConteudo(-5.02);
		System.out.println(c2.getConteudo() + " " + c2.mascaraSaidaNumero + " ==> [" + c2.getConteudoFormatado() + "]");
		if (!"-005.020".equals(c2.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c2.setConteudo(-5.002);
		System.out.println(c2.getConteudo() + " " + c2.mascaraSaidaNumero + " ==> [" + c2.getConteudoFormatado() + "]");
		if (!"-005.002".equals(c2.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");
			
		c2.setConteudo(-0.002);
		System.out.println(c2.getConteudo() + " " + c2.mascaraSaidaNumero + " ==> [" + c2.getConteudoFormatado() + "]");
		if (!"-000.002".equals(c2.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c2.setConteudo(-0.04);
		System.out.println(c2.getConteudo() + " " + c2.mascaraSaidaNumero + " ==> [" + c2.getConteudoFormatado() + "]");
		if (!"-000.040".equals(c2.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c3.setConteudo(-45.678);
		System.out.println(c3.getConteudo() + " " + c3.mascaraSaidaNumero + " ==> [" + c3.getConteudoFormatado() + "]");
		if (!"- 45,678".equals(c3.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c3.setConteudo(-5.02);
		System.out.println(c3.getConteudo() + " " + c3.mascaraSaidaNumero + " ==> [" + c3.getConteudoFormatado() + "]");
		if (!"-  5,02 ".equals(c3.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c3.setConteudo(-0.02);
		System.out.println(c3.getConteudo() + " " + c3.mascaraSaidaNumero + " ==> [" + c3.getConteudoFormatado() + "]");
		if (!"-  0,02 ".equals(c3.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c4.setConteudo(45.678);
		System.out.println(c4.getConteudo() + " " + c4.mascaraSaidaNumero + " ==> [" + c4.getConteudoFormatado() + "]");
		if (!"  45".equals(c4.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c5.setConteudo(45.678);
		System.out.println(c5.getConteudo() + " " + c5.mascaraSaidaNumero + " ==> [" + c5.getConteudoFormatado() + "]");
		if (!"  45678".equals(c5.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c6.setConteudo(45.678);
		System.out.println(c6.getConteudo() + " " + c6.mascaraSaidaNumero + " ==> [" + c6.getConteudoFormatado() + "]");
		if (!"+ 45678".equals(c6.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c7.setConteudo(45.678);
		System.out.println(c7.getConteudo() + " " + c7.mascaraSaidaNumero + " ==> [" + c7.getConteudoFormatado() + "]");
		if (!"+ 4567".equals(c7.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c7.setConteudo(1);
		System.out.println(c7.getConteudo() + " " + c7.mascaraSaidaNumero + " ==> [" + c7.getConteudoFormatado() + "]");
		if (!"+  100".equals(c7.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c8.setConteudo(45.678);
		System.out.println(c8.getConteudo() + " " + c8.mascaraSaidaNumero + " ==> [" + c8.getConteudoFormatado() + "]");
		if (!"+    45".equals(c8.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c9.setConteudo(45.678);
		System.out.println(c9.getConteudo() + " " + c9.mascaraSaidaNumero + " ==> [" + c9.getConteudoFormatado() + "]");
		if (!"+00045.6780".equals(c9.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c9.setConteudo(45.1234567);
		System.out.println(c9.getConteudo() + " " + c9.mascaraSaidaNumero + " ==> [" + c9.getConteudoFormatado() + "]");
		if (!"+00045.1234".equals(c9.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c9.setConteudo(null);
		System.out.println("null " + c9.mascaraSaidaNumero + " ==> [" + c9.getConteudoPreenchido() + "]");
		if (!"*NULO*".equals(c9.getConteudoPreenchido().trim()))
			throw new RuntimeException("conteudo esperado difere...");

		c0.setConteudo(123678);
		System.out.println(c0.getConteudo() + " " + c0.mascaraSaidaNumero + " ==> [" + c0.getConteudoFormatado() + "]");
		if (!"0012367800   ".equals(c0.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		c0.setConteudo(123678.9876);
		System.out.println(c0.getConteudo() + " " + c0.mascaraSaidaNumero + " ==> [" + c0.getConteudoFormatado() + "]");
		if (!"0012367898   ".equals(c0.getConteudoFormatado()))
			throw new RuntimeException("conteudo esperado difere...");

		// 123456 needs six integer digits but "00000" holds five, so formataParteInteira must
		// throw IllegalArgumentException; getting past the format call means failure.
		try {
			c9.setConteudo(123456.678889);
			System.out.println(c9.getConteudo() + " " + c9.mascaraSaidaNumero + " ==> [" + c9.getConteudoFormatado()
					+ "]");
			if (!"".equals(c9.getConteudoFormatado()))
				throw new RuntimeException("conteudo esperado difere...");
			throw new RuntimeException("AKI DEVERIA TER DADO ERRO!!");
		} catch (IllegalArgumentException e) {
			System.out.println(" [" + c9.getConteudo() + "] OK. " + "deu erro por ser maior q mascara ["
					+ c9.mascaraSaidaNumero + "]");
		}
	}

	/**
	 * Caso seja passado um 'String' esperando uma mascara do tipo: 000.000 Ira' realizar o "split" c/ o
	 * decimalformat
	 * 
	 * Caso seja passado um 'Number', conforme PAI
	 * Caso seja outro tipo, lanca excecao
	 */
	@Override
	public CampoLinhaTCOut setConteudoConstante(Object conteudoConstante) {
		// Strings are parsed with the same symbols as the output, so ',' is the decimal separator:
		// "12,5" becomes 12.5. Other non-Number types throw IllegalArgumentException.
		if ((conteudoConstante != null) && !(conteudoConstante instanceof Number)) {
			if (conteudoConstante instanceof String)
				try {
					return super.setConteudoConstante(formatadorNro.parse((String) conteudoConstante));
				} catch (ParseException e) {
					throw new RuntimeException(this + ": Erro ao setar conteudo constante");
				}
			else
				throw new IllegalArgumentException(this + ":Tipo " + conteudoConstante.getClass().getSimpleName()
						+ " não aceito");
		} else
			return super.setConteudoConstante(conteudoConstante);
	}

}// fim da classe

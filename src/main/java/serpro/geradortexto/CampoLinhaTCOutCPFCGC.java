/*
 * Normalizes CPF and CGC values for a fixed-column output field and formats them for the output
 * line. procedimentosAposSetConteudo turns a number or a string into a zero-padded string of 11
 * (CPF) or 14 (CGC) digits. It checks that value against the kind the field accepts, records the
 * detected kind in tipoConteudo and stores the value through setConteudoEfetivamente.
 * getConteudoFormatado then switches on that kind: a CPF is space-padded on the side given by
 * alinhamentoCPF, and a CGC is returned as stored, minus its last two digits when the field takes
 * CGC without DV. For constants whose kind is still unknown, the kind is chosen from the length on
 * first formatting.
 */
package serpro.geradortexto;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import serpro.processadortexto.CampoLinhaTCCPFCGC;
import serpro.processadortexto.CampoLinhaTCCPFCGC.TipoAlinhamento;
import serpro.processadortexto.CampoLinhaTCCPFCGC.TipoConteudo;
import serpro.util.UtilitariosStrings;

public class CampoLinhaTCOutCPFCGC extends CampoLinhaTCOutAlfa {
	/**
	 * Symbols are set explicitly so output does not depend on the default locale. The two patterns
	 * have no grouping or fraction part, so they only force a minimum of 11 or 14 digits; e.g.
	 * 91913837068 formats as 00091913837068 with the CGC pattern.
	 */
	private static final DecimalFormatSymbols simbolos = (DecimalFormatSymbols) DecimalFormatSymbols
			.getInstance().clone();
	private static final DecimalFormat formatadorCPF;
	private static final DecimalFormat formatadorCGC;

	static {
		simbolos.setDecimalSeparator(',');
		simbolos.setMinusSign('-');
		simbolos.setGroupingSeparator('.');
		formatadorCPF = new DecimalFormat("00000000000", simbolos);
		formatadorCGC = new DecimalFormat("00000000000000", simbolos);
	}

	/**
	 * Kind the field was configured to accept; CONTEM_AMBOS lets the value's length decide between
	 * CPF and CGC.
	 */
	private final TipoConteudo oQueAceitar;
	/**
	 * Side the 11-digit CPF sits on inside a wider field; the constructor allows null only when
	 * the field accepts just CGC.
	 */
	private final TipoAlinhamento alinhamentoCPF;
	/**
	 * Kind detected for the current value, set by procedimentosAposSetConteudo for number and
	 * string contents or chosen lazily for constants; getConteudoFormatado switches on it.
	 */
	private TipoConteudo tipoConteudo;

	/**
	 * Se o conteúdo for String, o DV já deve estar incluído. Se o conteúdo for
	 * constante, este deve ser passado como string.
	 */
	public CampoLinhaTCOutCPFCGC(String nome, String alias, int iniCol,
			int fimCol, TipoConteudo oQueAceitar,
			TipoAlinhamento alinhamentoCPF) {
		super(nome, alias, iniCol, fimCol);
		this.oQueAceitar = oQueAceitar;
		this.alinhamentoCPF = alinhamentoCPF;
		// Rejects a missing alignment up front unless only CGC is accepted, since the CPF branch
		// of getConteudoFormatado switches on alinhamentoCPF.
		if (alinhamentoCPF == null
				&& !(oQueAceitar == TipoConteudo.CONTEM_CGC || oQueAceitar == TipoConteudo.CONTEM_CGC_SEM_DV)) {
			throw new RuntimeException(
					"alinhamentoCPF soh pode ser null quando 'oQueAceitar' for CGC");
		}
		reset();
	}

	/**
	 * Se o conteúdo for String, o DV já deve estar incluído. Se o conteúdo for
	 * constante, este deve ser passado como string.
	 */
	public CampoLinhaTCOutCPFCGC(String nome, String alias, int iniCol,
			int fimCol, TipoConteudo oQueAceitar) {
		// Passes no alignment, so this form works only for CONTEM_CGC or CONTEM_CGC_SEM_DV; any
		// other kind makes the delegated constructor throw.
		this(nome, alias, iniCol, fimCol, oQueAceitar, null);
	}

	/**
	 * Builds the text for the line from the detected kind; a null content returns the superclass
	 * result unchanged.
	 */
	protected String getConteudoFormatado() {
		String result = super.getConteudoFormatado();
		if (getConteudo() == null) {
			return result;
		}

		// campo constante: soh aqui se sabe se eh CPF ou CGC,
		// pelo tamanho do conteudo
		if (isConstante() && tipoConteudo == null) {
			// More than 11 characters means CGC: a 14-character constant is CGC, while one of 11
			// characters or fewer is CPF.
			if (((String) getConteudo()).length() > 11) {
				tipoConteudo = TipoConteudo.CONTEM_CGC;
			} else {
				tipoConteudo = TipoConteudo.CONTEM_CPF;
			}
		}

		switch (tipoConteudo) {
		case CONTEM_CPF:
			switch (alinhamentoCPF) {
			case ESQUERDA:
				// Pads the CPF to the field width with spaces after it; e.g. where getTamanho() is
				// 13, the 11 digits are followed by 2 spaces.
				return result
						+ UtilitariosStrings.makeString(' ', getTamanho() - 11);
			case DIREITA:
				// Same padding, placed before the digits.
				return UtilitariosStrings.makeString(' ', getTamanho() - 11)
						+ result;
			default:
				throw new RuntimeException(
						"ESQUERDA_OU_DIREITA não aceito neste ponto");
			}
		case CONTEM_CGC:
			// This branch returns the stored content itself, not the superclass result; without DV
			// the last two digits are dropped, so 12345678901234 becomes 123456789012.
			if (oQueAceitar == TipoConteudo.CONTEM_CGC_SEM_DV) {
				// remove os DVs
				String conteudo = (String) getConteudo();
				return conteudo.substring(0, conteudo.length() - 2);
			} else {
				return (String) getConteudo();
			}
		default:
			throw new RuntimeException(
					"este ponto nunca poderia ser atingido....");
		}
	}

	/**
	 * Normalizes the new value before storing it. Numbers go through the DecimalFormat for the
	 * accepted kind, and strings are trimmed, zero-padded, checked to be all digits and
	 * classified. Other values, including null, pass through unchanged and leave tipoConteudo as
	 * it was.
	 */
	public void procedimentosAposSetConteudo(Object conteudo) {
		// Kept so the ambiguity error shows the value as given, before trimming.
		Object conteudoOriginal = conteudo;
		if (conteudo instanceof Number) {
			DecimalFormat formatador;
			switch (oQueAceitar) {
			case CONTEM_CPF:
				formatador = formatadorCPF;
				// A fractional Double is rounded, since the pattern has no fraction digits.
				conteudo = formatador.format((Number) conteudo);
				tipoConteudo = TipoConteudo.CONTEM_CPF;
				break;
			case CONTEM_CGC_SEM_DV:
			case CONTEM_CGC:
				formatador = formatadorCGC;
				conteudo = formatador.format((Number) conteudo);
				tipoConteudo = TipoConteudo.CONTEM_CGC;
				break;
			// A number has lost its leading zeros, so its length cannot tell CPF from CGC.
			case CONTEM_AMBOS:
				throw new RuntimeException(
						"Conteúdo para CPF/CGC com oQueAceitar=ambos NÃO aceita conteúdo numérico, pois necessita de espaços e zeros à esquerda para diferenciar CPF de CGC ["
								+ conteudo + "]");
			default:
				throw new RuntimeException(
						"este ponto nunca poderia ser atingido....");
			}
		} else if (conteudo instanceof String) {
			try {
				DecimalFormat formatador;
				conteudo = ((String) conteudo).trim();
				// The limit is checked after trimming, so " 23491913837068" passes as 14 digits
				// while "123491913837068" (15 characters) is rejected.
				if (((String) conteudo).length() > 14) {
					throw new RuntimeException(
							"Conteúdo para CPF/CGC inválido [" + conteudo + "]");
				}
				switch (oQueAceitar) {
				case CONTEM_CPF:
					// Left-pads a short value to 11 digits; e.g. "1 " trims to "1" and becomes
					// 00000000001.
					conteudo = UtilitariosStrings.makeString('0',
							11 - ((String) conteudo).length())
							+ conteudo;
					break;
				case CONTEM_CGC_SEM_DV:
				case CONTEM_CGC:
					// Left-pads to 14 digits, e.g. "123" becomes 00000000000123, so the length
					// test below classifies it as CGC.
					conteudo = UtilitariosStrings.makeString('0',
							14 - ((String) conteudo).length())
							+ conteudo;
					break;
				case CONTEM_AMBOS:
					// Under 11 characters the value could be a CPF or a CGC missing leading zeros,
					// so it is refused; 11 characters is CPF and 12 to 14 is CGC.
					if (((String) conteudo).length() < 11) {
						throw new RuntimeException(
								"Conteúdo para CPF/CGC com oQueAceitar=ambos NÃO aceita conteúdo ambígüo, pois necessita de espaços e zeros à esquerda para diferenciar CPF de CGC ["
										+ conteudoOriginal + "]");
					}
					break;
				default:
				}
				// parse reads only a leading number, so any other character makes it invalid.
				if (!((String) conteudo).matches("[0-9]+"))
					throw new ParseException((String) conteudo, 0);
				// Length decides the kind: over 11 digits is CGC, otherwise CPF. The parse that
				// follows only confirms a number, since the regex already required digits.
				if (((String) conteudo).length() > 11) {
					formatador = formatadorCGC;
					formatador.parse(((String) conteudo).trim());
					// A CPF-only field rejects a CGC-length value.
					if (oQueAceitar == TipoConteudo.CONTEM_CPF) {
						throw new RuntimeException("Campo [" + this
								+ "] soh aceita CPF. Conteúdo passado: ["
								+ conteudo + "]");
					}
					// Pads CONTEM_AMBOS input of 12 or 13 digits to 14; e.g. 1234567890123 becomes
					// 01234567890123.
					conteudo = UtilitariosStrings.makeString('0',
							14 - ((String) conteudo).length())
							+ conteudo;
					tipoConteudo = TipoConteudo.CONTEM_CGC;
				} else {
					formatador = formatadorCPF;
					formatador.parse(((String) conteudo).trim());
					// A CGC-only field rejects a CPF-length value.
					if (oQueAceitar == TipoConteudo.CONTEM_CGC
							|| oQueAceitar == TipoConteudo.CONTEM_CGC_SEM_DV) {
						throw new RuntimeException("Campo [" + this
								+ "] soh aceita CGC. Conteúdo passado: ["
								+ conteudo + "]");
					}
					tipoConteudo = TipoConteudo.CONTEM_CPF;
				}
			} catch (ParseException e) {
				// Rethrows the non-digit case as an unchecked exception showing the trimmed and
				// padded value.
				throw new RuntimeException("Conteúdo para CPF/CGC inválido ["
						+ conteudo + "]");
			}
		}
		// Stores the normalized string, or the untouched value for other types.
		setConteudoEfetivamente(conteudo);
	}

	/**
	 * Demonstration that prints raw and formatted values for each accepted kind, for both
	 * alignments and for a constant.
	 */
	public static void main(String[] args) {

		CampoLinhaTCOutCPFCGC c1 = new CampoLinhaTCOutCPFCGC("c1", "c1", 1, 14,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC,
				CampoLinhaTCCPFCGC.TipoAlinhamento.DIREITA);
		c1.setConteudo(91913837068D);
		System.out.println(c1.getConteudo() + " ==> [" + c1.getConteudoFormatado()
				+ "]");

		CampoLinhaTCOutCPFCGC c11 = new CampoLinhaTCOutCPFCGC("c2", "c2", 1, 14,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_AMBOS,
				CampoLinhaTCCPFCGC.TipoAlinhamento.DIREITA);
		c11.setConteudo("91913837068");
		System.out.println(c11.getConteudo() + " ==> [" + c11.getConteudoFormatado()
				+ "]");

		CampoLinhaTCOutCPFCGC c12 = new CampoLinhaTCOutCPFCGC("c2", "c2", 1, 14,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_AMBOS,
				CampoLinhaTCCPFCGC.TipoAlinhamento.DIREITA);
		c12.setConteudo("00091913837068");
		System.out.println(c12.getConteudo() + " CGC  ==> [" + c12.getConteudoFormatado()
				+ "]");
		CampoLinhaTCOutCPFCGC c13 = new CampoLinhaTCOutCPFCGC("c2", "c2", 1, 14,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_AMBOS,
				CampoLinhaTCCPFCGC.TipoAlinhamento.DIREITA);
		c13.setConteudo("12391913837068");
		System.out.println(c13.getConteudo() + "  ==> [" + c13.getConteudoFormatado()
				+ "]");
		CampoLinhaTCOutCPFCGC c14 = new CampoLinhaTCOutCPFCGC("c2", "c2", 1, 14,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_AMBOS,
				CampoLinhaTCCPFCGC.TipoAlinhamento.DIREITA);
		c14.setConteudo(" 23491913837068");
		System.out.println(c14.getConteudo() + " ==> [" + c14.getConteudoFormatado()
				+ "]");

		CampoLinhaTCOutCPFCGC c15 = new CampoLinhaTCOutCPFCGC("c3", "c3", 1, 14,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CPF,
				CampoLinhaTCCPFCGC.TipoAlinhamento.ESQUERDA);
		c15.setConteudo(91913837068D);
		System.out.println(c15.getConteudo() + " ==> esq [" + c15.getConteudoFormatado()
				+ "]");

		CampoLinhaTCOutCPFCGC c16 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 14,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CPF,
				CampoLinhaTCCPFCGC.TipoAlinhamento.DIREITA);
		c16.setConteudo("1 ");
		System.out.println(c16.getConteudo() + " cpf ==> [" + c16.getConteudoFormatado()
				+ "]");

		CampoLinhaTCOutCPFCGC c17 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 14,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC,
				CampoLinhaTCCPFCGC.TipoAlinhamento.DIREITA);
		c17.setConteudo("1 ");
		System.out.println(c17.getConteudo() + " cgc ==> [" + c17.getConteudoFormatado()
				+ "]");

		CampoLinhaTCOutCPFCGC c18 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 14,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_AMBOS,
				CampoLinhaTCCPFCGC.TipoAlinhamento.DIREITA);
		c18.setConteudo("10000000000 ");
		System.out.println(c18.getConteudo() + " AMBOS ==> [" + c18.getConteudoFormatado()
				+ "]");

		CampoLinhaTCOutCPFCGC c19 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 14,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC,
				CampoLinhaTCCPFCGC.TipoAlinhamento.DIREITA);
		// A null content formats as the superclass result; the 9-digit value after it is then
		// padded to a 14-digit CGC.
		c19.setConteudo(null);
		System.out.println("null  ==> [" + c19.getConteudoFormatado() + "]");
		c19.setConteudo("919138370");
		System.out.println("null  ==> [" + c19.getConteudoFormatado() + "]");

		CampoLinhaTCOutCPFCGC c110 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 14,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CPF,
				CampoLinhaTCCPFCGC.TipoAlinhamento.ESQUERDA);
		c110.setConteudo(null);
		System.out.println("null  ==> [" + c110.getConteudoFormatado() + "]");
		c110.setConteudo("919138370");
		System.out.println("null  ==> [" + c110.getConteudoFormatado() + "]");

		CampoLinhaTCOutCPFCGC c111 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 16,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC);
		c111.setConteudo("12345678901234");
		System.out.println("12345678901234 c/16  ==> [" + c111.getConteudoPreenchido()
				+ "]");
		CampoLinhaTCOutCPFCGC c112 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 12,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC_SEM_DV);
		c112.setConteudo("12345678901234");
		System.out.println("12345678901234 c/12  ==> [" + c112.getConteudoPreenchido()
				+ "]");
		CampoLinhaTCOutCPFCGC c113 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 12,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC_SEM_DV);
		c113.setConteudo("1");
		System.out.println("1 c/12  ==> [" + c113.getConteudoPreenchido() + "]");
		CampoLinhaTCOutCPFCGC c114 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 12,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC_SEM_DV);
		c114.setConteudo("123");
		System.out.println("123 c/12  ==> [" + c114.getConteudoPreenchido() + "]");
		CampoLinhaTCOutCPFCGC c115 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 14,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC_SEM_DV);
		c115.setConteudo("123");
		System.out.println("123 c/14 sem dv  ==> [" + c115.getConteudoPreenchido() + "]");

		// teste +/- 11
		CampoLinhaTCOutCPFCGC c116 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 13,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CPF,
				CampoLinhaTCCPFCGC.TipoAlinhamento.ESQUERDA);
		c116.setConteudo("91913837068");
		System.out.println("91913837068 c/13 ==> [" + c116.getConteudoPreenchido() + "]");
		CampoLinhaTCOutCPFCGC c117 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 13,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CPF,
				CampoLinhaTCCPFCGC.TipoAlinhamento.ESQUERDA);
		c117.setConteudo("913837068");
		System.out.println("913837068 c/13 ==> [" + c117.getConteudoPreenchido() + "]");

		
		// teste constante...
		CampoLinhaTCOutCPFCGC c118 = new CampoLinhaTCOutCPFCGC("c4", "c1", 1, 13,
				CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CPF,
				CampoLinhaTCCPFCGC.TipoAlinhamento.ESQUERDA);
		// "-9" is a 2-character constant, so formatting classifies it as CPF.
		c118.setConteudoConstante("-9");
		System.out.println("913837068 constante c/13 ==> [" + c118.getConteudoPreenchido() + "]");
		
		// Both closing cases expect an exception, because each string still has 15 characters
		// after trimming, over the 14 allowed.
		try {
			CampoLinhaTCOutCPFCGC c119 = new CampoLinhaTCOutCPFCGC("c6", "c2", 1, 14,
					CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_AMBOS,
					CampoLinhaTCCPFCGC.TipoAlinhamento.DIREITA);
			c119.setConteudo("123491913837068");
			System.out.println(c119.getConteudo() + " ==> [" + c119.getConteudoFormatado()
					+ "]");
			System.out.println("ERRO AKI... deveria ter dado excecao...");
		} catch (Exception e) {
			System.out.println("[123491913837068] ok..., pois deu erro");
		}
		try {
			CampoLinhaTCOutCPFCGC c119 = new CampoLinhaTCOutCPFCGC("c5", "c2", 1, 14,
					CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_AMBOS,
					CampoLinhaTCCPFCGC.TipoAlinhamento.DIREITA);
			c119.setConteudo("023491913837068");
			System.out.println(c119.getConteudo() + " ==> [" + c119.getConteudoFormatado()
					+ "]");
			System.out.println("ERRO AKI... deveria ter dado excecao...");
		} catch (Exception e) {
			System.out.println("[023491913837068] ok..., pois deu erro");
		}
	}
}

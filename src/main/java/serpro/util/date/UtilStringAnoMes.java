package serpro.util.date;

import java.util.Arrays;

/**
 * Utilitários de string usados por AnoMes.
 */
class UtilStringAnoMes {

    static public enum TipoAbordagemString { ESQUERDA, DIREITA }

    /**
     * Caracteriza string em tamanho fixo de 'tamanho' caracteres, completando com brancos.
     * @param source String
     * @param tamanho int
     * @return String
     */
    public static String fixaTamanho(String source, int tamanho) {
        // Pads with spaces on the right, with no cut marker.
        return fixaTamanho(source, tamanho, ' ', TipoAbordagemString.DIREITA, "");
    }

    /**
     * @param strFinalCasoHajaCorte se houver corte, fixa string final neste local
     */
    public static String fixaTamanho(String source, int tamanho,
                                     String strFinalCasoHajaCorte) {
        return fixaTamanho(source, tamanho, ' ', TipoAbordagemString.DIREITA,
                           strFinalCasoHajaCorte);
    }

    /**
     * Caracteriza string em tamanho fixo de 'tamanho' caracteres, completando com chrParaPreenchimento.
     * @param source String
     * @param tamanho int
     * @return String
     */
    public static String fixaTamanho(String source, int tamanho, char chrParaPreenchimento,
                                     TipoAbordagemString tipoPreenchimentoOuCorte) {
      return fixaTamanho(source, tamanho, chrParaPreenchimento, tipoPreenchimentoOuCorte, "");
    }

    /**
     * Caracteriza string em tamanho fixo de 'tamanho' caracteres, completando com chrParaPreenchimento.
     * @param source String
     * @param tamanho int
     * @return String
     */
    public static String fixaTamanho(String source, int tamanho, char chrParaPreenchimento,
                                     TipoAbordagemString tipoPreenchimentoOuCorte,
                                     String strFinalCasoHajaCorte) {
        // A null source yields tamanho copies of the fill character.
        if ( source == null )
            return makeString(chrParaPreenchimento, tamanho);


        if (strFinalCasoHajaCorte == null) {
          strFinalCasoHajaCorte = "";
        }


        // Longer input: ESQUERDA keeps the rightmost characters and puts the marker in front,
        // while DIREITA keeps the leftmost and appends it. The marker counts toward tamanho, so
        // "12345" cut to 3 with ESQUERDA gives "345".
        if (source.length() > tamanho) {
            if ( tipoPreenchimentoOuCorte == TipoAbordagemString.ESQUERDA )
                source = strFinalCasoHajaCorte + source.substring(source.length() - tamanho + strFinalCasoHajaCorte.length());
            else
                source = source.substring(0, tamanho - strFinalCasoHajaCorte.length()) + strFinalCasoHajaCorte;
        }
        else if (source.length() < tamanho) {
            // Shorter input: ESQUERDA pads on the left, so "5" padded to 2 with '0' gives "05",
            // which parse relies on.
            if ( tipoPreenchimentoOuCorte == TipoAbordagemString.ESQUERDA )
                source = makeString(chrParaPreenchimento, tamanho - source.length()) + source;
            else
                source += makeString(chrParaPreenchimento, tamanho - source.length() );
        }

        return source;
    } // fixaTamanho

    public static String makeString(char chr, int qtdRepeticao) {
        char[] sbuf = new char[qtdRepeticao];
        Arrays.fill(sbuf, chr);
        return new String(sbuf);
    }


} // UtilStringAnoMes

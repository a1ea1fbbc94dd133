/*
 * Writes a java.util.Date into a fixed-width text column using an output SimpleDateFormat pattern,
 * and can also take String or Number content by parsing it with an optional input pattern. The
 * constructor sets the output pattern first, which checks the column width, and then sets the
 * input pattern. procedimentosAposSetConteudo converts incoming content to a Date and stores it
 * through setConteudoEfetivamente. getConteudoPreenchido then formats that Date and pads it to the
 * column width.
 */
package serpro.geradortexto;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import serpro.util.UtilitariosStrings;

@SuppressWarnings("serial")
/**
 * Campo de linha de texto de Output com (trans)formcao de texto de saida de objetos java.util.Date para uma string
 * formatada pelo formato dado.
 */
public class CampoLinhaTCOutData extends CampoLinhaTCOut {
    /**
     * getConteudoPreenchido passes the opposite of this value to fixaTamanho when it pads a short
     * result.
     */
    private UtilitariosStrings.TipoAbordagemString tipoAlinhamento = UtilitariosStrings.TipoAbordagemString.ESQUERDA;

    private String formatoDataOut;
    private String formatoDataIn;
    private SimpleDateFormat formatadorOut;
    private SimpleDateFormat formatadorIn;
    /**
     * Day of month written into dates parsed with an input pattern that has no 'd' letter; it
     * defaults to the first day.
     */
    private int diaConstante = 1;

    public CampoLinhaTCOutData(String nome, String alias, int iniCol, int fimCol, String formatoDataOut) {
        this(nome, alias, iniCol, fimCol, formatoDataOut, null);
    }

    public CampoLinhaTCOutData(String nome, String alias, int iniCol, int fimCol, String formatoDataOut,
                               String formatoEntrada) {
        super(nome, alias, iniCol, fimCol);
        setFormatoDataOut(formatoDataOut);
        setFormatoDataIn(formatoEntrada);
    }

    /**
     * Checks the pattern by passing the current date to setConteudo and requiring its formatted
     * length to equal the column width. With "dd/MM/yyyy" the sample has 10 characters, so the
     * field must span 10 columns, or a RuntimeException is thrown.
     */
    public void setFormatoDataOut(String formatoData) {
        this.formatoDataOut = formatoData;
        this.formatadorOut = new SimpleDateFormat(formatoData);
        setConteudo(new Date());
        int testeTamanho = getConteudoFormatado().length();
        if (testeTamanho != getTamanho()) {
            throw new RuntimeException(this + ":Tamanho [" + getTamanho() + " caracteres] para o campo [" + getNome()
                    + "] incompatível com máscara fornecida [" + formatoData
                    + "], que resulta em um tamanho de [" + testeTamanho + "]");
        }
    }

    public String getFormatoDataOut() {
        return formatoDataOut;
    }

    /**
     * A null pattern turns parsing off, after which content other than null or Date is rejected.
     */
    public void setFormatoDataIn(String formatoDataIn) {
        this.formatoDataIn = formatoDataIn;
        if (formatoDataIn == null) {
            this.formatadorIn = null;
        } else {
            this.formatadorIn = new SimpleDateFormat(formatoDataIn);
        }
    }

    public String getFormatoDataIn() {
        return formatoDataIn;
    }

    public void setDiaConstante(int diaConstante) {
        this.diaConstante = diaConstante;
    }

    public int getDiaConstante() {
        return diaConstante;
    }

    @Override
    public String getConteudoPreenchido() {
        if (getConteudo() == null) {
            return getValorQuandoNull();
        }
        String result = getConteudoFormatado();
        // A result longer than the column is an error and a shorter one is padded with spaces; a
        // result of exactly the column width is returned unchanged.
        if (result.length() > getTamanho()) {
            throw new RuntimeException(this + ":Tamanho para o campo [" + getNome() + "] ultrapassa ["
                    + getTamanho() + " caracteres]: conteúdo: [" + result + "]");
        } else if (result.length() < getTamanho()) {
            result = UtilitariosStrings.fixaTamanho(result, getTamanho(), ' ', tipoAlinhamento.getOposto(), "");
        }
        return result;
    }

    protected String getConteudoFormatado() {
        if (getConteudo() == null) {
            return "";
        }
        // The cast relies on the content already having been converted to a Date.
        return formatadorOut.format((Date) getConteudo());
    }

    /**
     * Nineteen optional digits and no fraction, so a Number becomes plain integer digits before it
     * is parsed: 123 gives "123" and 12.7 rounds to "13".
     */
    private final DecimalFormat formatadorNro = new DecimalFormat("###################");
    /**
     * One calendar per field, so generations running on other threads never share it.
     */
    private final GregorianCalendar calendario = new GregorianCalendar();

    @Override
    public void procedimentosAposSetConteudo(Object conteudo) {
        // Null and Date content need no conversion.
        if (conteudo == null) {
            return;
        }
        if (conteudo instanceof Date) {
            return;
        } else if (formatoDataIn == null) {
            throw new IllegalArgumentException(this + ":Tipo " + conteudo.getClass().getSimpleName()
                                               + " não aceito, pois não fora definido um formatoDataIn");
        }
        if (conteudo instanceof Number) {
            conteudo = formatadorNro.format(conteudo);
        }
        if (conteudo instanceof String) {
            try {
                conteudo = formatadorIn.parse((String) conteudo);
                // When the input pattern has no day-of-month letter, the parsed day is replaced.
                // With pattern "MM/yyyy" and diaConstante 15, the result is the 15th of the parsed
                // month.
                if (formatoDataIn.contains("d")) {
                    // Apenas dd/mm/yyyy, HH:mm, etc
                } else {
                    calendario.setTime((Date) conteudo);
                    calendario.set(GregorianCalendar.DAY_OF_MONTH, diaConstante);
                    conteudo = calendario.getTime();
                }
            } catch (ParseException e) {
                // The message shows the original text, because conteudo is only reassigned when
                // parsing succeeds.
                throw new IllegalArgumentException(this + ":Conteúdo [" + conteudo
                        + "] não aceito como data para o formato [" + formatoDataIn + "]");
            }
        } else {
            throw new IllegalArgumentException(this + ":Tipo " + conteudo.getClass().getSimpleName() + " não aceito");
        }
        setConteudoEfetivamente(conteudo);
    }

    @Override
    public CampoLinhaTCOut setConteudoConstante(Object conteudoConstante) {
        if (conteudoConstante == null) {
            return super.setConteudoConstante(conteudoConstante);
        } else if (conteudoConstante instanceof Date) {
            return super.setConteudoConstante(conteudoConstante);
        } else if (conteudoConstante instanceof String) {
            try {
                if (formatadorIn == null) {
                    throw new RuntimeException(this + ": Erro ao setar conteudo constante=> sem máscara de entrada " 
                                               + "para conteúdo string");}
                return super.setConteudoConstante(formatadorIn.parse((String)conteudoConstante)); 
            } catch (ParseException e) {
                throw new RuntimeException(this + ": Erro ao setar conteudo constante");
            }
        } else {
            throw new IllegalArgumentException(this + ":Tipo " + conteudoConstante.getClass().getSimpleName()
                                               + " não aceito");
        }
    }
}

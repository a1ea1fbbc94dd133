package serpro.util.date;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Month and year pair: month 1 to 12, year in the range chosen by permitirAnosExtremos. incMes and
 * decMes change it in place.
 */
public class AnoMes implements Cloneable   {

    int mes;
    int ano;

    /**
     * Pivot for two-digit years in parse. Above 80 becomes 19xx, 80 or below becomes 20xx, so "85"
     * gives 1985 and "05" gives 2005. It is static, so a change affects every later parse.
     */
    public static int janelaAno = 80;

    /**
     * Quando true, aceita anos entre 0 e 9999; caso contrário, entre 1900 e 2150.
     */
    public static boolean permitirAnosExtremos = false;

    // overriden: x.equals(y) => x.hashCode() = y.hashCode()
    @Override
    public boolean equals(Object obj) {
        // Equality is by month and year only, matching hashCode.
        if ( !(obj instanceof AnoMes) || ((AnoMes)obj).mes != this.mes ||
                ((AnoMes)obj).ano != this.ano ) {
            return false;
        }
        return true;
    }


    @Override
    public String toString() {
        // Zero-padded month then year: March 2005 gives "03/2005".
        return new DecimalFormat ("00").format(mes) + "/" +
        	   new DecimalFormat ("0000").format(ano);
    }

    @Override
    public AnoMes clone() {
        try {
            // Both fields are ints, so the shallow copy from Object.clone is a full copy.
            return (AnoMes)super.clone();
        } catch ( Exception e ) {
            return null; // jamais ocorre
        }
    }


    // = asAnoMes, ou seja: yyyymm
    @Override
    public int hashCode() {
        // Same value as asAnoMes. It is distinct for distinct valid pairs because mes stays below
        // 100.
        return this.ano * 100 + this.mes;
    }


    /**
     * Construtor a partir de ANO, MES
     * @param ano int valor, sem ser do tipo YYYYMM
     * @param mes int valor
     * @throws AnoMesFormatException
     */
    public AnoMes(int ano, int mes) throws AnoMesFormatException {
        try {
            // A failure from either setter is reported as AnoMesFormatException carrying both
            // inputs.
            setMes(mes);
            setAno(ano);
        } catch (Exception e) {
            throw new AnoMesFormatException("Ano/Mês inválido: ano[" + ano + "] mês[" + mes + "]");
        }

        assert clone().equals(this);
        assert hashCode() == clone().hashCode();
    }


    /**
    * Construtor a partir de AnoMes compactado (ou seja: YYYYMM)
    * @param anoMes int valor no formato YYYYMM
    * @throws AnoMesFormatException
    */
   public AnoMes(int anoMes) throws AnoMesFormatException {
       // 200503 splits into ano 2005 and mes 3. A bare year such as 2005 splits into 20 and 5, and
       // the year range rejects it.
       this( (int)(anoMes / 100f), anoMes % 100);
   }

    /**
     * Construtor que clona objeto.
     * @param origem AnoMes a ser copiado
     */
    public AnoMes(AnoMes origem) {
        // Copies the fields without range checks.
        this.mes = origem.mes;
        this.ano = origem.ano;
    }


    /**
     * Construtor a partir de GregorianCalendar, pois o dia não importa no caso.
     * @param dtAnoMes GregorianCalendar
     */
    public AnoMes(GregorianCalendar dtAnoMes) {
        // Calendar MONTH is zero-based, hence + 1. A year outside the allowed range throws
        // AnoMesFormatException.
        this(dtAnoMes.get(GregorianCalendar.YEAR), dtAnoMes.get(GregorianCalendar.MONTH) + 1);
    }

    /**
     * Construtor a partir de Date; apenas ano e mês são considerados.
     * @param dtAnoMes Date
     */
    public AnoMes(Date dtAnoMes) {
        // Year and month are read in the GMT-3 zone of SimpleCalendar.
        this(toGregorianCalendar(dtAnoMes));
    }

    /**
     * converte conteúdo no formato "AAMM ou AAAAMM" de acordo com o formato informado
     *
     * @return AnoMes
     */
    public static AnoMes parse(String formato, String conteudo) throws
            IllegalArgumentException,
            AnoMesFormatException {
        // Positions found in formato index into conteudo. "MM/AAAA" with "03/2005" reads mes from
        // 0 and ano from 3.
        int posAA = formato.indexOf( "AA");
        int posMM = formato.indexOf("MM");
        // Four-digit year only when the first "AA" starts an "AAAA".
        int tamAno = (posAA == formato.indexOf( "AAAA")) ? 4 : 2;

        if ( posAA < 0 || posMM < 0)
            throw new IllegalArgumentException("formato não apresenta AA ou MM");

        try {

            // Math.min clips at the end of the content, and short pieces are left-padded with
            // zeros. A position past the content raises IndexOutOfBoundsException, caught below.
            // Non-numeric text throws NumberFormatException, which passes through unwrapped.
            int mes = Integer.parseInt(
                UtilStringAnoMes.fixaTamanho( conteudo.substring(posMM, Math.min(posMM+2, conteudo.length())).trim(),
                                2, '0', UtilStringAnoMes.TipoAbordagemString.ESQUERDA) );
            String anoStr = conteudo.substring(posAA, Math.min(posAA+tamAno, conteudo.length())).trim();

            int ano = Integer.parseInt( UtilStringAnoMes.fixaTamanho( anoStr, 4, '0',
                UtilStringAnoMes.TipoAbordagemString.ESQUERDA) );
            if ( ano < 100)
                ano += ano > AnoMes.janelaAno ? 1900 : 2000;

            return new AnoMes(ano, mes);

        } catch ( IndexOutOfBoundsException e ) {
            throw new AnoMesFormatException("Conteúdo inválido");
        }

    }


    protected static GregorianCalendar toGregorianCalendar(Date dt) {
        return new SimpleCalendar(dt);
    }

    /**
     * setMes
     *
     *  1 p/ janeiro; 12 p/ dezembro
     *
     * @param mes int
     */
    public void setMes(int mes) throws Exception {
        if (mes < 1 || mes > 12) {
            throw new Exception("mes deve estar entre 1 e 12. Informado: " + mes);
        } else {
            this.mes = mes;
        }
    }

    public void setAno(int ano) throws Exception {
        // The flag is read on every call, so switching it changes validation for all later values.
        if ( AnoMes.permitirAnosExtremos ) {
            if (ano < 0 || ano > 9999) {
                throw new Exception("ano deve estar entre 0 e 9999");
            }
        }
        else {
            if (ano < 1900 || ano > 2150) {
                throw new Exception("ano deve estar entre 1900 e 2150");
            }
        }

        this.ano = ano;
    }

    public int getMes() {
        return mes;
    }

    public int getAno() {
        return ano;
    }


    /**
     * Converte AnoMes num inteiro, no formato YYYYMM
     *
     *
     * @return int
     */
    public int asAnoMes() {
        return ano * 100 + mes;
    }

    /**
     * Útil para matching de datas compactadas cuja ordem-chave é exatamente
     * ANO MÊS
     *
     * @return String
     */
    public String asYYYYMM() {
        return new DecimalFormat ("000000").format( (this.ano * 100 + this.mes) );
    }

    /**
     * Útil para matching de datas compactadas cuja ordem-chave é exatamente MES
     * ANO
     *
     * @return String
     */
    public String asMMYYYY() {
        // 3/2005 gives 3 * 10000 + 2005 = 32005, formatted as "032005".
        return new DecimalFormat ("000000").format( (this.mes * 10000 + this.ano) );
    }

    /**
     * Útil para matching de datas compactadas cuja ordem-chave é exatamente MES
     * ANO, inserindo o separador entre mês e ano
     *
     * @return String
     */
    public String asMMYYYY(char separador) {
        java.lang.StringBuffer str = new StringBuffer( new DecimalFormat ("000000").format( (this.mes * 10000 + this.ano) ) );
    // Index 2 falls between month and year: "03" + separator + "2005".
    str.insert(2, separador);
    return str.toString();
    }

    /**
     * Fornece o calendário do primeiro dia do AnoMes em questão, à zero hora.
     *
     * @return GregorianCalendar
     */
    public GregorianCalendar asCalendar() {
        // The calendar month is zero-based, and the time is midnight in GMT-3.
        return new SimpleCalendar(ano, mes-1, 1);
    }

    /**
     *
     * fornece o calendário de AnoMes em questão com o dia informado.
     * Dia 99 indica o último dia do mês, às 23:59:59.
     *
     */
    public GregorianCalendar asCalendar(int dia) throws IndexOutOfBoundsException {
        int hor = 0;
        int min = 0;
      int seg = 0;
      // Sentinel 99 means the last day of the month at 23:59:59, with milliseconds left at 0.
      if ( dia == 99 ) {
        dia = DateUtil.ultimoDiaDoMes(this);
        hor = 23;
        min = seg = 59;
      }
      else if (dia < 1 || dia > DateUtil.ultimoDiaDoMes(this))
            throw new IndexOutOfBoundsException("dia inválido para AnoMes em questão: " + dia + "/" + this.mes + "/" + this.ano);

        return new SimpleCalendar(ano, mes-1, dia, hor, min, seg);
    }



    /**
     * incrementa o mês deste objeto, passando ao ano seguinte após dezembro.
     * @return este AnoMes
     */
    public AnoMes incMes() {
        // Mutates and returns this for chaining. The new year is not checked against the range in
        // setAno.
        this.mes++;
        if( this.mes > 12 ) {
            this.mes = 1;
            this.ano++;
        }
        return this;
    }

    /**
     * decrementa o mês deste objeto, passando ao ano anterior antes de janeiro.
     * @return este AnoMes
     */
    public AnoMes decMes() {
        this.mes--;
        if( this.mes < 1 ) {
            this.mes = 12;
            this.ano--;
        }
        return this;
    }

  /**
   * Retorna diferença em meses entre este AnoMes e o informado
   *
   * @param anoMesReferente AnoMes
   * @return int
   */
  public int diferencaEmMeses(AnoMes anoMesReferente) {
        // Positive when this is later: 2005/03 against 2004/11 gives 12 + (3 - 11) = 4.
        return (this.ano - anoMesReferente.ano) * 12 + (this.mes - anoMesReferente.mes);
    }

    /**
     * Verifica se Date informado está dentro do mes e ano deste objeto.
     * @return boolean
     */
    public boolean isDentro(Date data) {
      SimpleCalendar cal = new SimpleCalendar(data);
    int ano = cal.get(GregorianCalendar.YEAR);
    int mes = cal.get(GregorianCalendar.MONTH) + 1;
    if (ano == this.ano && mes == this.mes) {
      return true;
    }
    return false;
    }

}

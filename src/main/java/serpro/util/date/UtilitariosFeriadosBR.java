package serpro.util.date;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class UtilitariosFeriadosBR {


  /**
   * Extended due date per fiscal period. Keys hash by month and year, so a key must not be changed
   * with incMes or decMes after insertion.
   */
  public static class Prorrogacoes extends HashMap<AnoMes, Date> {
    public Prorrogacoes() {
      super(20);
    }
  }


  /**
   * Feriados de data fixa, codificados em sua forma INT, no formato MMDD,
   * ordenados para uso em binarySearch()
   */
  protected static final int[] MES_DIA_FERIADOS_FIXOX_BR = {
      101
      , 421
      , 501
      , 907
      , 1012
      , 1028
      , 1102
      , 1115
      , 1224
      , 1225
      , 1231
  };

  /**
   * Data limite até a qual se verifica que o cálculo da páscoa resulta em domingo.
   */
  public static final SimpleCalendar DT_LIMITE_PARA_ASSERTION_FERIADO_BR = new SimpleCalendar(2100, 11, 31);



  /**
   * Garante ordenação
   */
  static {
    // binarySearch in feriadoBR needs ascending order. Sorting keeps that if entries are added out
    // of order.
    Arrays.sort(MES_DIA_FERIADOS_FIXOX_BR);

    // domingo não é dia útil
    assert !diaUtilBR( new SimpleCalendar(2005, 3-1, 27));

  }

  /**
   * mesesAtrasadosBR
   *
   * @param periodoFiscal AnoMes
   * @param dtRecepcao Date
   */
  public static int mesesAtrasadosBR(AnoMes periodoFiscal, Date dtRecepcao) {
    return mesesAtrasadosBR(periodoFiscal, dtRecepcao, null);
  }

  public static int mesesAtrasadosBR(AnoMes periodoFiscal, Date dtRecepcao,
                                     Prorrogacoes prorrog) {
    int result = 0;

    Date[] dtVencimentos = getDataVencimento(periodoFiscal, prorrog);


    // There is no delay unless the receipt is after the extended due date.
    if (dtRecepcao.after(dtVencimentos[0])) {
      // Months are counted from the month of the original due date, not the extended one.
      result = ( new AnoMes(dtRecepcao).diferencaEmMeses(new AnoMes(dtVencimentos[1] ) ) );

      // A receipt after the last business day of its own month adds one more month.
      if ( dtRecepcao.after(ultimoDiaUtilBR( new AnoMes(dtRecepcao)) ) )
        result ++;


      // The count never goes below zero.
      if (result < 0) {
        result = 0;
      } // max


    } // after

    return result;
  }





  /**
   * Data de vencimento CONFORME AnoMes prorrogado, ou se prorrogado não houver, o original.
   * @param periodoFiscal AnoMes
   * @param prorrog Prorrogacoes
   * @return Date[] {vencimento prorrogado, vencimento original}
   */
  public static Date[] getDataVencimento(AnoMes periodoFiscal, Prorrogacoes prorrog) {
    // Clone first, because incMes mutates and periodoFiscal is also the map key below. The due
    // date is the last business day of the following month.
    Date dtVencimentoOrig = ultimoDiaUtilBR(periodoFiscal.clone().incMes() );
    Date dtVencimentoProrrog = (prorrog!=null ? prorrog.get(periodoFiscal) : dtVencimentoOrig);

    // A period without an entry falls back to the original date.
    if ( dtVencimentoProrrog == null )
      dtVencimentoProrrog = dtVencimentoOrig;


    return new Date[] {dtVencimentoProrrog, dtVencimentoOrig};
  }



  /**
   * dia útil para o Brasil: nem fim de semana nem feriado
   * @param dt Date
   * @return boolean
   */
  public static boolean diaUtilBR(Date dt) {
    return diaUtilBR(new SimpleCalendar(dt));
  }


  public static boolean diaUtilBR(GregorianCalendar gcDt) {

    int diaSem = gcDt.get(GregorianCalendar.DAY_OF_WEEK);

    if (diaSem == GregorianCalendar.SUNDAY || diaSem == GregorianCalendar.SATURDAY)
      return false; // fim de semana

    if (feriadoBR(gcDt))
      return false; // feriado

    return true;
  }


  /**
   * fornece o último dia útil do mês informado.
   *
   * @param anoMes AnoMes
   * @return Date
   */
  public static Date ultimoDiaUtilBR(AnoMes anoMes) {
    // Starts on the 1st of the next month and steps back one day until a business day. For 2005/03
    // the first candidate is 31 March.
    GregorianCalendar gcDt = new AnoMes(anoMes).incMes().asCalendar();

    do {
      gcDt.add(GregorianCalendar.DATE, -1);
    }
    while ( !diaUtilBR(gcDt) );

    return gcDt.getTime();
  }


  /**
   * Feriado fixo ou móvel (carnaval, quarta-feira de cinzas, sexta-feira santa
   * e corpus christi).
   */
  public static boolean feriadoBR(Date dt) {
    return feriadoBR(new SimpleCalendar(dt));
  }



  public static boolean feriadoBR(GregorianCalendar gcDt) {
    // MMDD key with a one-based month: 27 March gives 327.
    int mesDia = ( (gcDt.get(GregorianCalendar.MONTH) + 1) * 100 + gcDt.get(GregorianCalendar.DAY_OF_MONTH) );

    // feriados de data fixa
    if (Arrays.binarySearch(MES_DIA_FERIADOS_FIXOX_BR, mesDia) >= 0)
      return true;

    int ano = gcDt.get(GregorianCalendar.YEAR);

    // calcula o domingo de páscoa do ano
    int WK_RESTO_A = ano % 19;
    int WK_RESTO_B = ano % 4;
    int WK_RESTO_C = ano % 7;
            int WK_RESTO_AUX = 19 * WK_RESTO_A + 24;
    int WK_RESTO_D = WK_RESTO_AUX % 30;
            WK_RESTO_AUX = 2 * WK_RESTO_B + 4 * WK_RESTO_C + 6 * WK_RESTO_D + 5;
    int WK_RESTO_E = WK_RESTO_AUX % 7;
    // Day counted from March. For 2005: d = 214 % 30 = 4 and e = 43 % 7 = 1, so 22 + 4 + 1 = 27.
    // That is 27 March, the date used in the static assertion.
    int WK_PASCOA =  22 + WK_RESTO_D + WK_RESTO_E;
    int WK_MES_PASCOA = 3;

    if (WK_PASCOA > 31) {
      WK_MES_PASCOA = 4;
      WK_PASCOA -= 31;

      // April days above 25 move back one week, and so does 25 April when d = 28, e = 6 and
      // ano % 19 > 10 (1954, 2049).
      if (WK_PASCOA > 25 || (WK_RESTO_D == 28 && WK_RESTO_E == 6 && WK_RESTO_A > 10)) WK_PASCOA -= 7;
    }

    GregorianCalendar dtPascoa = new SimpleCalendar(ano, WK_MES_PASCOA - 1, WK_PASCOA);

    // The Sunday check runs only before 31 December 2100 (month 11 is December).
    if ( dtPascoa.before(DT_LIMITE_PARA_ASSERTION_FERIADO_BR) ) {
      if (dtPascoa.get(GregorianCalendar.DAY_OF_WEEK) != GregorianCalendar.SUNDAY) {
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        System.err.println(
          "FeriadoBR para [" +
          fmt.format(gcDt.getTime()) + "] provocou cálculo do domingo de pásco"
          + "a que NÃO é domingo: [" +
          fmt.format( dtPascoa.getTime() ) + "]=" +
          dtPascoa.get(GregorianCalendar.DAY_OF_WEEK) + " (1=domingo; 2=segunda..." +
          ")");
      }

      assert dtPascoa.get(GregorianCalendar.DAY_OF_WEEK) ==
          GregorianCalendar.SUNDAY;
    }

    // sexta-feira santa
    GregorianCalendar dtAux = (GregorianCalendar) dtPascoa.clone();
    // Work on copies so dtPascoa stays the base for every offset.
    dtAux.add(GregorianCalendar.DATE, -2);
    if (gcDt.equals(dtAux))
      return true;

    // quarta-feira de cinzas, terça e segunda de carnaval
    GregorianCalendar dtAux1 = (GregorianCalendar) dtPascoa.clone();
    // 46 days before Easter, then 47 and 48 on the following steps.
    dtAux1.add(GregorianCalendar.DATE, -46);
    if (gcDt.equals(dtAux1))
      return true;

    dtAux1.add(GregorianCalendar.DATE, -1);
    if (gcDt.equals(dtAux1))
      return true;

    dtAux1.add(GregorianCalendar.DATE, -1);
    if (gcDt.equals(dtAux1))
      return true;

    // corpus christi
    GregorianCalendar dtAux2 = (GregorianCalendar) dtPascoa.clone();
    // 60 days after Easter.
    dtAux2.add(GregorianCalendar.DATE,  60);
    if (gcDt.equals(dtAux2))
      return true;

    return false;
  } // feriadoBR

} // UtilitariosFeriadosBR

/*
 * Checks date helpers: AnoMes parsing, arithmetic and conversion to a calendar,
 * CampoLinhaTCDataHora with leap days, Brazilian holidays and business days, due dates with
 * optional prorrogações, and months of delay. All expected dates come from dia.
 */
package serpro.util.date;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import serpro.processadortexto.CampoLinhaTCDataHora;
import serpro.processadortexto.ErroInterpretacao;

/**
 * J10: datas. As datas são sempre montadas com SimpleCalendar (zona GMT-3), para não depender de
 * qual classe carrega primeiro.
 */
class DatasTest {

    private static Date dia(int ano, int mes, int dia) {
        // Months are written 1-based in the tests and converted to the 0-based month the calendar
        // constructor takes.
        return new SimpleCalendar(ano, mes - 1, dia).getTime();
    }

    @Test
    void ultimoDiaDoMesPeloAsCalendar() {
        // A day beyond the month's length, such as 99, gives the last day of the month at
        // 23:59:59, which is 29 in February 2024 and 28 in February 2023.
        GregorianCalendar fimFev2024 = new AnoMes(2024, 2).asCalendar(99);
        assertEquals(29, fimFev2024.get(GregorianCalendar.DAY_OF_MONTH));
        assertEquals(23, fimFev2024.get(GregorianCalendar.HOUR_OF_DAY));
        assertEquals(59, fimFev2024.get(GregorianCalendar.SECOND));
        assertEquals(28, new AnoMes(2023, 2).asCalendar(99).get(GregorianCalendar.DAY_OF_MONTH));

        assertEquals(29, new AnoMes(2024, 2).asCalendar(29).get(GregorianCalendar.DAY_OF_MONTH));
        // Asking for day 29 directly in a non-leap February throws instead of returning a
        // calendar.
        assertThrows(IndexOutOfBoundsException.class, () -> new AnoMes(2023, 2).asCalendar(29));
    }

    @Test
    void campoDataHoraAceita29DeFevereiroSoEmAnoBissexto() throws Exception {
        CampoLinhaTCDataHora campo = new CampoLinhaTCDataHora("data", "DATA", 1, 8, "ddMMyyyy");
        campo.interpreta("29022024", null);
        assertEquals(dia(2024, 2, 29), campo.asDate());
        assertEquals(202402, campo.asAAAAMM());

        // The same field is reused; the rejected parse throws ErroInterpretacao and leaves
        // getFalhou true.
        assertThrows(ErroInterpretacao.class, () -> campo.interpreta("29022023", null));
        assertTrue(campo.getFalhou());
    }

    @Test
    void anoMesParseEAritmetica() {
        AnoMes am = AnoMes.parse("MM/AAAA", "03/2005");
        assertEquals(new AnoMes(2005, 3), am);
        // Two-digit years map 85 to 1985 and 05 to 2005.
        assertEquals(new AnoMes(1985, 7), AnoMes.parse("AAMM", "8507"));
        assertEquals(new AnoMes(2005, 7), AnoMes.parse("AAMM", "0507"));
        // A value too short for its format, an unknown format and month 13 are rejected with the
        // exceptions shown.
        assertThrows(AnoMesFormatException.class, () -> AnoMes.parse("AAAAMM", "2005"));
        assertThrows(IllegalArgumentException.class, () -> AnoMes.parse("XXXX", "2005"));
        assertThrows(AnoMesFormatException.class, () -> new AnoMes(2005, 13));

        AnoMes dez = new AnoMes(2004, 12);
        assertEquals(new AnoMes(2005, 1), dez.incMes());
        // incMes changes dez itself: the following decMes on the same object yields December 2004
        // again, not November 2004.
        assertEquals(new AnoMes(2004, 12), dez.decMes());
        // The difference is receiver minus argument: from November 2004 to March 2005 is 4 months,
        // and swapping them gives -4.
        assertEquals(4, new AnoMes(2005, 3).diferencaEmMeses(new AnoMes(2004, 11)));
        assertEquals(-4, new AnoMes(2004, 11).diferencaEmMeses(new AnoMes(2005, 3)));
    }

    @Test
    void feriadosEDiasUteis() {
        assertTrue(UtilitariosFeriadosBR.feriadoBR(dia(2024, 9, 7)));   // fixo
        assertTrue(UtilitariosFeriadosBR.feriadoBR(dia(2024, 3, 29)));  // sexta-feira santa
        assertTrue(UtilitariosFeriadosBR.feriadoBR(dia(2024, 2, 13)));  // carnaval
        assertTrue(UtilitariosFeriadosBR.feriadoBR(dia(2024, 5, 30)));  // corpus christi
        assertFalse(UtilitariosFeriadosBR.feriadoBR(dia(2024, 3, 28)));
        // Even on a Monday, 2 November is not a business day.
        assertFalse(UtilitariosFeriadosBR.diaUtilBR(dia(2026, 11, 2)));  // finados, segunda-feira
        // páscoa de 2049 em 18/04, não em 25/04
        assertTrue(UtilitariosFeriadosBR.feriadoBR(dia(2049, 4, 16)));
        assertFalse(UtilitariosFeriadosBR.feriadoBR(dia(2049, 4, 23)));

        assertFalse(UtilitariosFeriadosBR.diaUtilBR(dia(2024, 3, 30))); // sábado
        assertFalse(UtilitariosFeriadosBR.diaUtilBR(dia(2024, 3, 29))); // feriado
        assertTrue(UtilitariosFeriadosBR.diaUtilBR(dia(2024, 3, 28)));

        // 31/03/2024 é domingo, 30 é sábado e 29 é sexta-feira santa
        assertEquals(dia(2024, 3, 28), UtilitariosFeriadosBR.ultimoDiaUtilBR(new AnoMes(2024, 3)));
    }

    @Test
    void vencimentoEMesesAtrasados() {
        AnoMes jan2024 = new AnoMes(2024, 1);
        Date vencimento = dia(2024, 2, 29);
        // Without prorrogações, both returned dates are the regular due date for January 2024,
        // 29/02/2024.
        assertArrayEquals(new Date[] {vencimento, vencimento}, UtilitariosFeriadosBR.getDataVencimento(jan2024, null));

        UtilitariosFeriadosBR.Prorrogacoes prorrogacoes = new UtilitariosFeriadosBR.Prorrogacoes();
        prorrogacoes.put(new AnoMes(2024, 1), dia(2024, 3, 15));
        // With a prorrogação, only the first date moves, to 15/03; the second stays at the regular
        // due date.
        assertArrayEquals(new Date[] {dia(2024, 3, 15), vencimento},
                UtilitariosFeriadosBR.getDataVencimento(jan2024, prorrogacoes));

        assertEquals(0, UtilitariosFeriadosBR.mesesAtrasadosBR(jan2024, dia(2024, 2, 29)));
        // Paying on the due date counts 0 months, and a date in March up to the last business day
        // counts 1.
        assertEquals(1, UtilitariosFeriadosBR.mesesAtrasadosBR(jan2024, dia(2024, 3, 5)));
        // depois do último dia útil do mês de recepção (28/03), mais um mês
        assertEquals(2, UtilitariosFeriadosBR.mesesAtrasadosBR(jan2024, dia(2024, 3, 29)));
        // With the due date moved to 15/03, 5 March counts 0 months and 20 March counts 1.
        assertEquals(0, UtilitariosFeriadosBR.mesesAtrasadosBR(jan2024, dia(2024, 3, 5), prorrogacoes));
        assertEquals(1, UtilitariosFeriadosBR.mesesAtrasadosBR(jan2024, dia(2024, 3, 20), prorrogacoes));
    }
}

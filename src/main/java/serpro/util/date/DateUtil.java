package serpro.util.date;

import java.time.YearMonth;

/**
 * Utilitários de datas.
 */
public class DateUtil {

    /**
     * Fornece o último dia do mês (28 a 31) do AnoMes informado, considerando os anos bissextos.
     * @param anoMes AnoMes
     * @return int
     */
    public static int ultimoDiaDoMes(AnoMes anoMes) {
        return YearMonth.of(anoMes.getAno(), anoMes.getMes()).lengthOfMonth();
    }

} // DateUtil

/*
 * Runs a line-processor subclass over generated CR LF files on a background thread and checks
 * which lines reach processaLinha, the order of the finalization hooks, the progress values, the
 * line index written beside the file, the time estimates and the log output. Each test builds a
 * file with arquivo, sets the Processador trigger fields, then calls roda, which starts the worker
 * and blocks until it finishes, so the assertions read state the worker has already finished
 * writing. The last test drives the older ProcessadorLinhasArqTexto through its two callback
 * interfaces and a plain Thread.
 */
package serpro.processadortexto.utilarquivo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.LogManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import serpro.processadortexto.IStringsLookAhead;
import serpro.util.threads.ThreadRunnable;

/**
 * J5: processamento de um arquivo em tarefa de segundo plano.
 */
class ProcessadorLinhasArqTextoTest {

    /**
     * JUnit injects a fresh temporary directory for each test; the index file the processor writes
     * beside the text file lands here too.
     */
    @TempDir
    Path pasta;

    /** Arquivo CR LF de linhas de mesmo tamanho ("linha 0001" ...). */
    File arquivo(int qtdLinhas) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= qtdLinhas; i++) {
            sb.append(String.format("linha %04d\r\n", i));
        }
        // The name is fixed, so the processor's index always ends up as linhas.idx, which
        // processaAposOSkipComProgressoEIndice opens.
        File arq = pasta.resolve("linhas.txt").toFile();
        // ISO-8859-1 writes one byte per character, which keeps the 12-byte line arithmetic exact.
        Files.write(arq.toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        return arq;
    }

    /**
     * Records everything the processor reports and can cancel, fail or pause at chosen line
     * numbers, so each test sets only the trigger it needs before roda.
     */
    static class Processador extends ProcessadorLinhasArqTexto_2 {
        /**
         * The lists are synchronized because the worker thread appends to them while the test
         * thread creates and later reads them.
         */
        final List<String> linhas = Collections.synchronizedList(new ArrayList<String>());
        final List<String> finalizacoes = Collections.synchronizedList(new ArrayList<String>());
        final List<Integer> progressos = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * The value -1 disables each trigger: the first processed line is number 1 or higher, so
         * neither -1 nor 2 * -1 ever matches.
         */
        int cancelarNaLinha = -1;
        int falharNaLinha = -1;
        int esperarNaLinha = -1;
        long[] estimativa; // {decorrido, total estimado, restante, previstas, processadas}

        Processador(File arq, int multiploProgresso) {
            // The third argument sets how often progress is reported; with 4 and 10 lines,
            // processaAposOSkipComProgressoEIndice expects reports at 0, 4, 8 and 10.
            super(null, null, multiploProgresso, arq, null);
            // Only the first progress value is kept; the other callback arguments are ignored.
            setOnProgress((fonte, n1, total1, progresso1, n2, total2, progresso2, descricao) -> progressos.add(progresso1));
        }

        @Override
        public void processaLinha(String linha, IStringsLookAhead lookAhead) {
            linhas.add(linha);
            // getLinhaAtual counts skipped lines as well: after skipping 2 of 10 lines, the first
            // line received is "linha 0003" and the count ends at 10.
            int n = getLinhaAtual();
            if (n == esperarNaLinha) {
                try {
                    // The 300 ms pause makes the elapsed time large enough in milliseconds for the
                    // estimate ratio checked in estimativaDeTempoProporcionalAsLinhas to be
                    // stable.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }
            // Sampling at twice the pause line puts the snapshot at the halfway point when the
            // pause is at 250 of 1000 lines.
            if (n == 2 * esperarNaLinha) {
                estimativa = new long[] {getTempoDecorridoProc(), getTempoTotalEstimado(), getTempoRestanteEstimado(),
                        totLinhasPrevistas, totLinhasProcessadas};
            }
            // Cancellation is requested after the line has been recorded, and the test expects no
            // later line, so the request takes effect before the next line.
            if (n == cancelarNaLinha) {
                setDeveCancelar(true);
            }
            if (n == falharNaLinha) {
                throw new IllegalStateException("falha na linha " + n);
            }
        }

        @Override
        public void finalizacaoComSucesso() {
            finalizacoes.add("sucesso");
        }

        @Override
        public void finalizacaoCancelamento() {
            finalizacoes.add("cancelamento");
        }

        @Override
        public void finalizacaoErro() {
            finalizacoes.add("erro");
        }

        @Override
        protected void finalizacao() {
            finalizacoes.add("finalizacao");
        }

        /**
         * Blocks the calling thread in esperaFinalizacao until the worker ends, then returns this
         * so the result can be used in the same expression.
         */
        Processador roda() {
            new ThreadRunnable(this).start();
            esperaFinalizacao();
            return this;
        }
    }

    @Test
    void processaAposOSkipComProgressoEIndice() throws Exception {
        File arq = arquivo(10);
        Processador p = new Processador(arq, 4);
        // Skipping 2 of 10 lines leaves 8 processed lines, but the index built with
        // setGerarIndiceLinhas still covers all 10 lines.
        p.setNroLinhasParaSkip(2);
        p.setGerarIndiceLinhas(true);
        p.roda();

        assertNull(p.error);
        assertEquals(8, p.linhas.size());
        assertEquals("linha 0003", p.linhas.get(0));
        assertEquals("linha 0010", p.linhas.get(7));
        assertEquals(Arrays.asList("sucesso", "finalizacao"), p.finalizacoes);
        // Progress is reported once at the start (0), at each multiple of 4 and once at the last
        // line (10).
        assertEquals(Arrays.asList(0, 4, 8, 10), p.progressos);
        assertEquals(10, p.getLinhaAtual());
        assertTrue(p.isEOF);
        assertFalse(p.getHouveCancelamento());

        IndexadorLinhas indice = IndexadorLinhas.loadFromFile(pasta.resolve("linhas.idx").toFile());
        assertEquals(10, indice.size());
        assertEquals(0, indice.get(1));
        assertEquals(9 * 12, indice.get(10));
    }

    @Test
    void chegaAoEOFComAUltimaLinhaEntreDoisTrechos() throws Exception {
        // 5461 linhas de 12 bytes: a última começa no byte 65520 e atravessa o fim do trecho de 65530 bytes
        Processador p = new Processador(arquivo(5461), 10000);
        p.roda();
        assertNull(p.error);
        // All 5461 lines arrive, so the line split across the chunk border is neither lost nor
        // duplicated.
        assertEquals(5461, p.linhas.size());
        assertTrue(p.isEOF);
    }

    @Test
    void cancelamentoEErroChamamAFinalizacaoCerta() throws Exception {
        File arq = arquivo(10);
        Processador cancelado = new Processador(arq, 1);
        cancelado.cancelarNaLinha = 3;
        cancelado.roda();
        // Cancellation is not an error: error stays null and only the cancellation hook runs,
        // followed by finalizacao.
        assertEquals(3, cancelado.linhas.size());
        assertEquals(Arrays.asList("cancelamento", "finalizacao"), cancelado.finalizacoes);
        assertTrue(cancelado.getHouveCancelamento());
        assertNull(cancelado.error);

        Processador comErro = new Processador(arq, 1);
        comErro.falharNaLinha = 2;
        comErro.roda();
        assertEquals(2, comErro.linhas.size());
        assertEquals(Arrays.asList("erro", "finalizacao"), comErro.finalizacoes);
        // The exception thrown by processaLinha is stored unchanged in error, with the same type
        // and message.
        assertTrue(comErro.error instanceof IllegalStateException);
        assertEquals("falha na linha 2", comErro.error.getMessage());
    }

    @Test
    void arquivoVazioTerminaComSucesso() throws Exception {
        Processador p = new Processador(arquivo(0), 1);
        p.roda();
        assertNull(p.error);
        assertEquals(0, p.linhas.size());
        // A file with no lines still ends through the success hook.
        assertEquals(Arrays.asList("sucesso", "finalizacao"), p.finalizacoes);
    }

    @Test
    void estimativaDeTempoProporcionalAsLinhas() throws Exception {
        Processador p = new Processador(arquivo(1000), 1000);
        p.esperarNaLinha = 250;
        p.roda();
        assertNull(p.error);
        long decorrido = p.estimativa[0], total = p.estimativa[1], restante = p.estimativa[2];
        // At the snapshot 1000 lines are expected and 500 have been processed, so the total
        // estimate should be close to elapsed * 1000 / 500; the 1.8 to 2.2 bounds leave room for
        // timing noise.
        assertEquals(1000, p.estimativa[3]);
        assertEquals(500, p.estimativa[4]);
        // metade das linhas processada: o total estimado é cerca do dobro do tempo decorrido
        double razao = (double) total / decorrido;
        assertTrue(razao > 1.8 && razao < 2.2, "total " + total + " ms para " + decorrido + " ms decorridos");
        assertTrue(restante > 0 && restante < total, "restante " + restante + " ms de " + total);
    }

    @Test
    void logLigadoMostraOCabecalhoOArquivoEAPilhaDoErro() throws Exception {
        File arq = arquivo(3);
        PrintStream errOriginal = System.err;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        // Auto-flush is on and the charset is UTF-8 because the expected header contains "ç",
        // which is decoded with the same charset on the line with saida.toString.
        System.setErr(new PrintStream(saida, true, "UTF-8"));
        try {
            ProcessadorLinhasArqTexto_2.setUtilizarLogger(true);
            Processador p = new Processador(arq, 1);
            p.falharNaLinha = 2;
            p.roda();
        } finally {
            // setUtilizarLogger is static, so it is switched off again, System.err is restored and
            // the logging configuration is reloaded in finally; otherwise later tests would keep
            // logging into the discarded stream.
            ProcessadorLinhasArqTexto_2.setUtilizarLogger(false);
            System.setErr(errOriginal);
            LogManager.getLogManager().readConfiguration();
        }
        String log = saida.toString("UTF-8");
        assertTrue(log.contains("==> Log começou em: "), log);
        assertTrue(log.contains("==> Arquivo processado: " + arq.getCanonicalPath()), log);
        assertTrue(log.contains("java.lang.IllegalStateException: falha na linha 2"), log);
        // The stack trace must appear as the exception's text and frames, not as the default
        // toString of a StackTraceElement array.
        assertFalse(log.contains("[Ljava.lang.StackTraceElement;@"), log);
    }

    @Test
    @SuppressWarnings("deprecation")
    void processadorAntigoChamaAoTerminarEOnProgress() throws Exception {
        File arq = arquivo(1000);
        List<String> eventos = Collections.synchronizedList(new ArrayList<String>());
        List<String> mensagens = Collections.synchronizedList(new ArrayList<String>());
        long[] estimativa = new long[2];
        // The first callback records "aoTerminar" when processing ends; the second collects only
        // the progress message; 400 is the progress step.
        ProcessadorLinhasArqTexto p = new ProcessadorLinhasArqTexto(obj -> eventos.add("aoTerminar"),
                (fonte, minimo, maximo, passo, mensagem) -> mensagens.add(mensagem), 400, arq) {
            @Override
            public void processaLinha(String linha, IStringsLookAhead lookAhead) {
                eventos.add(linha);
                try {
                    if (getLinhaAtual() == 250)
                        Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                if (getLinhaAtual() == 500) {
                    estimativa[0] = getTempoDecorridoProc();
                    estimativa[1] = getTempoTotalEstimado();
                }
            }

            @Override
            public void finalizacao() {
                eventos.add("finalizacao");
            }

            @Override
            public void finalizacaoCancelamento() {
                eventos.add("cancelamento");
            }

            @Override
            public void finalizacaoErro() {
                eventos.add("erro");
            }
        };
        // This processor is run with a plain Thread and join instead of roda and
        // esperaFinalizacao.
        Thread t = new Thread(p);
        t.start();
        t.join();

        assertNull(p.error);
        // 1000 lines plus "finalizacao" and "aoTerminar" give 1002 events, so neither the
        // cancellation hook nor the error hook ran.
        assertEquals(1002, eventos.size());
        assertEquals("linha 0001", eventos.get(0));
        assertEquals(Arrays.asList("finalizacao", "aoTerminar"), eventos.subList(1000, 1002));
        // Intermediate messages carry "(prev.)" after the expected total; the final message at
        // 1000 does not.
        assertEquals(Arrays.asList("início", "400 de 1000(prev.)", "800 de 1000(prev.)", "1000 de 1000"), mensagens);
        double razao = (double) estimativa[1] / estimativa[0];
        assertTrue(razao > 1.8 && razao < 2.2, "total " + estimativa[1] + " ms para " + estimativa[0] + " ms decorridos");
    }
}

/*
 * Runs a TarefaCancelavel subclass on a ThreadRunnable and records each lifecycle step and each
 * progress message. The tests check the order inicializacao, fazProcessamento, finalizacao, then
 * the end callback, and the progress messages thinned out by the given intervals. They also cancel
 * and suspend the task from the test thread, and wait while the thread is interrupted. The worker
 * thread writes to lists and flags that the test thread reads, so the lists are synchronized and
 * the flags volatile.
 */
package serpro.util.threads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * J6: tarefa cancelável rodando numa ThreadRunnable.
 */
class TarefaCancelavelTest {

    static class Tarefa extends TarefaCancelavel {
        final List<String> passos = Collections.synchronizedList(new ArrayList<String>());
        final List<String> progressos = Collections.synchronizedList(new ArrayList<String>());
        final AtomicInteger contador = new AtomicInteger();
        final int qtdPassos;
        volatile boolean rodouNaPropriaThread;
        volatile boolean terminou;

        Tarefa(int qtdPassos) {
            this.qtdPassos = qtdPassos;
            setDescricaoPasso("Passo ");
            // The listener keeps only the description. The expected messages show 3 and 2 as the
            // step intervals between reports for the main and fine progress.
            inicializa(parametros -> {
                try {
                    // The delay shows that esperaFinalizacao also waits for this callback:
                    // terminou and aoTerminar are already set when it returns.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                passos.add("aoTerminar");
                terminou = true;
            }, (fonte, n1, total1, progresso1, n2, total2, progresso2, descricao) -> progressos.add(descricao), 3, 2,
                    null);
        }

        @Override
        protected boolean inicializacao() {
            passos.add("inicializacao");
            return true;
        }

        @Override
        protected void fazProcessamento() throws Exception {
            passos.add("fazProcessamento");
            // Checks that processing runs on the ThreadRunnable started in inicia, not on the test
            // thread.
            rodouNaPropriaThread = ThreadRunnable.currentThread_2().getRunnable() == this;
            // The loop stops as soon as ajustaProgresso returns false, which the cancellation test
            // relies on.
            for (int i = 1; i <= qtdPassos && ajustaProgresso(i, qtdPassos, 0, 0); i++) {
                contador.incrementAndGet();
                // The pause keeps the loop slow enough for the test to cancel or suspend it
                // midway.
                Thread.sleep(10);
            }
        }

        @Override
        protected void finalizacao() {
            passos.add("finalizacao");
        }

        Tarefa inicia() {
            new ThreadRunnable(this).start();
            return this;
        }

        void esperaContador(int valor) throws InterruptedException {
            while (contador.get() < valor)
                Thread.sleep(5);
        }
    }

    @Test
    void rodaAsEtapasEmOrdemEEsperaOAoTerminar() {
        Tarefa t = new Tarefa(7).inicia();
        t.esperaFinalizacao();
        assertTrue(t.terminou);
        assertTrue(t.isTerminou());
        assertTrue(t.rodouNaPropriaThread);
        assertNull(t.error);
        assertEquals(Arrays.asList("inicializacao", "fazProcessamento", "finalizacao", "aoTerminar"), t.passos);
        // Besides the initial message, only steps 3 and 6 of 7 are reported, plus the last step,
        // 7.
        assertEquals(Arrays.asList("início", "Passo 3 de 7", "Passo 6 de 7", "Passo 7 de 7"), t.progressos);
        assertFalse(t.getHouveCancelamento());
    }

    @Test
    void progressoFinoEDescricao() {
        Tarefa t = new Tarefa(10);
        // Step 2 is not reported on its own, but it becomes the main part of the fine messages:
        // only 4 of 8 and the last, 7 of 7, appear.
        assertTrue(t.ajustaProgresso(2, 10, 0, 0));
        assertTrue(t.ajustaProgresso2(3, 8));
        assertTrue(t.ajustaProgresso2(4, 8));
        assertTrue(t.ajustaProgresso2(7, 7));
        assertEquals(Arrays.asList("Passo 2 de 10 (4/8)", "Passo 2 de 10 (7/7)"), t.progressos);
    }

    @Test
    void cancelamentoParaOProcessamento() throws Exception {
        Tarefa t = new Tarefa(1000).inicia();
        t.esperaContador(2);
        // Cancelling stops the loop early, but finalizacao and the end callback still run.
        t.setDeveCancelar(true);
        t.esperaFinalizacao();
        assertTrue(t.getHouveCancelamento());
        assertTrue(t.contador.get() < 1000);
        assertEquals(Arrays.asList("inicializacao", "fazProcessamento", "finalizacao", "aoTerminar"), t.passos);
    }

    @Test
    void esperaInterrompidaDevolveAInterrupcao() {
        Tarefa t = new Tarefa(1);
        // The task never starts. The wait must still return and restore the interrupt flag, and
        // Thread.interrupted clears it so later tests are unaffected.
        Thread.currentThread().interrupt();
        t.esperaFinalizacao();
        assertTrue(Thread.interrupted());
    }

    @Test
    void suspensaoEConclusaoAposRetomar() throws Exception {
        Tarefa t = new Tarefa(30).inicia();
        t.esperaContador(2);
        t.setSuspender(true);
        // The first 100 ms lets a step in progress finish, so the counter must stay still for the
        // next 300 ms.
        Thread.sleep(100);
        int parado = t.contador.get();
        Thread.sleep(300);
        assertEquals(parado, t.contador.get());
        assertFalse(t.isTerminou());
        t.setSuspender(false);
        t.esperaFinalizacao();
        assertEquals(30, t.contador.get());
        // Time spent suspended is counted.
        assertTrue(t.tempoSuspensao > 0);
    }
}

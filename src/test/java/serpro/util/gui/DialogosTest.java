/*
 * Opens modal Swing dialogs on the test thread, where showModal blocks, while a helper thread
 * waits for the window to show and then closes it, presses keys or dispatches window events on the
 * Swing thread. quandoAparecer and the frame test dispose the window when the helper fails, so the
 * blocked showModal returns and the error surfaces through the future's get with a 10 s limit. A
 * display is required, so the suite fails at once when headless.
 */
package serpro.util.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import serpro.util.ParamReferenciaObj;

/**
 * J12: diálogos modais, exibidos pela thread do teste enquanto outra thread age sobre eles (Xvfb).
 */
@SuppressWarnings("deprecation")
class DialogosTest {

    @BeforeAll
    static void precisaDeDisplay() {
        // Failing rather than skipping keeps a headless run from reporting the Swing tests as
        // passing.
        if (GraphicsEnvironment.isHeadless()) {
            fail("Os testes Swing precisam de um display: rode-os com ./executa-testes.sh (xvfb-run)");
        }
    }

    /**
     * ENTER goes through acionaAcaoPadrao, which closes the dialog; ESC goes through
     * acionaCancelamento, which only hides it, and the test expects showModal to dispose it
     * afterwards.
     */
    static class Dialogo extends JDialogEx {
        /**
         * The field is volatile because the helper thread changes it while canClose reads it on
         * the Swing thread.
         */
        volatile boolean permiteFechar = true;

        Dialogo() {
            setTitle("diálogo de teste");
            setSize(200, 100);
        }

        @Override
        public void acionaAcaoPadrao() {
            setModalResult(ModalResults.OK);
            setResultObject("confirmado");
            close();
        }

        @Override
        public void acionaCancelamento() {
            setModalResult(ModalResults.CANCEL);
            setResultObject("cancelado");
            setVisible(false);
        }

        @Override
        public boolean canClose(WindowEvent e) {
            return permiteFechar;
        }
    }

    static void esperaAte(Callable<Boolean> condicao) throws Exception {
        // Polls every 20 ms and throws AssertionError after 10 s, so a missing window fails the
        // test instead of hanging it.
        long limite = System.currentTimeMillis() + 10000;
        while (!condicao.call()) {
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("condição não atingida em 10 s");
            Thread.sleep(20);
        }
    }

    static <T> T naThreadSwing(Callable<T> acao) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> erro = new AtomicReference<Exception>();
        // invokeAndWait runs the action on the Swing event thread, so this helper must not be
        // called from that thread; an exception caught there is rethrown on the caller's thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(acao.call());
            } catch (Exception e) {
                erro.set(e);
            }
        });
        if (erro.get() != null)
            throw erro.get();
        return result.get();
    }

    /** Roda 'acao' noutra thread assim que a janela aparece; se algo falhar, descarta a janela para liberar o modal. */
    static <T> CompletableFuture<T> quandoAparecer(Window janela, Callable<T> acao) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                esperaAte(janela::isShowing);
                return acao.call();
            } catch (Throwable e) {
                // Disposing the window releases the showModal blocked on the test thread; the
                // exception then surfaces when the test calls get on the future.
                SwingUtilities.invokeLater(janela::dispose);
                throw new RuntimeException(e);
            }
        });
    }

    static void tecla(JDialogEx dialogo, int codigo) throws Exception {
        naThreadSwing(() -> {
            // A KEY_PRESSED event is sent straight to the root pane on the Swing thread, as a real
            // key press would arrive.
            dialogo.getRootPane().dispatchEvent(new KeyEvent(dialogo.getRootPane(), KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, codigo, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    @Test
    void closeFechaEShowModalRetorna() throws Exception {
        Dialogo d = new Dialogo();
        // close returns true when the dialog was allowed to close, and showModal then reports
        // CLOSE.
        CompletableFuture<Boolean> fechou = quandoAparecer(d, () -> naThreadSwing(d::close));
        assertEquals(ModalResults.CLOSE, d.showModal(null));
        assertTrue(fechou.get(10, TimeUnit.SECONDS));
        assertFalse(d.isDisplayable());
    }

    @Test
    void enterEEscDevolvemResultadoEObjeto() throws Exception {
        Dialogo ok = new Dialogo();
        CompletableFuture<Object> enter = quandoAparecer(ok, () -> {
            tecla(ok, KeyEvent.VK_ENTER);
            return null;
        });
        // The same holder receives the result object of both dialogs, so its second value
        // "cancelado" replaces "confirmado".
        ParamReferenciaObj<Object> retorno = new ParamReferenciaObj<Object>();
        assertEquals(ModalResults.OK, ok.showModal(null, retorno));
        enter.get(10, TimeUnit.SECONDS);
        assertEquals("confirmado", retorno.parametro);

        Dialogo cancela = new Dialogo();
        CompletableFuture<Object> esc = quandoAparecer(cancela, () -> {
            tecla(cancela, KeyEvent.VK_ESCAPE);
            return null;
        });
        ModalResults resultado = cancela.showModal(null, retorno);
        assertEquals(ModalResults.CANCEL, resultado);
        assertTrue(ModalResults.cancelamentos.contains(resultado));
        esc.get(10, TimeUnit.SECONDS);
        assertEquals("cancelado", retorno.parametro);
        // escondido pelo ESC, o diálogo é descartado pelo próprio showModal logo depois
        esperaAte(() -> !cancela.isDisplayable());
    }

    @Test
    void canCloseFalsoMantemODialogoAberto() throws Exception {
        Dialogo d = new Dialogo();
        d.permiteFechar = false;
        AtomicBoolean continuouAberto = new AtomicBoolean();
        // The helper returns true only if the first close is refused and the second, after
        // permiteFechar is set, succeeds; during the 200 ms pause the dialog must still be
        // showing.
        CompletableFuture<Boolean> tentativas = quandoAparecer(d, () -> {
            boolean primeira = naThreadSwing(d::close);
            Thread.sleep(200);
            continuouAberto.set(d.isShowing());
            d.permiteFechar = true;
            return !primeira && naThreadSwing(d::close);
        });
        d.showModal(null);
        assertTrue(tentativas.get(10, TimeUnit.SECONDS));
        assertTrue(continuouAberto.get());
    }

    @Test
    void frameExibidoComoModalDevolveOResultado() throws Exception {
        JFrameDialog quadro = new JFrameDialog("quadro de teste");
        quadro.setSize(200, 100);
        CompletableFuture<Object> fecha = CompletableFuture.supplyAsync(() -> {
            try {
                AtomicReference<JDialog> dialogo = new AtomicReference<JDialog>();
                esperaAte(() -> {
                    // The frame is shown modally through a JDialog that carries the frame's title,
                    // so that dialog is found by title among the showing windows.
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing() && "quadro de teste".equals(((JDialog) w).getTitle()))
                            dialogo.set((JDialog) w);
                    return dialogo.get() != null;
                });
                // The result is set before WINDOW_CLOSING is sent, and showModal is expected to
                // return it unchanged.
                quadro.setModalResult(ModalResults.YES);
                naThreadSwing(() -> {
                    dialogo.get().dispatchEvent(new WindowEvent(dialogo.get(), WindowEvent.WINDOW_CLOSING));
                    return null;
                });
                return null;
            } catch (Exception e) {
                // On failure every JDialog is disposed, because the exact dialog may not have been
                // found.
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog)
                        SwingUtilities.invokeLater(w::dispose);
                throw new RuntimeException(e);
            }
        });
        assertEquals(ModalResults.YES, quadro.showModal(null));
        fecha.get(10, TimeUnit.SECONDS);
        // The frame itself is disposed separately after showModal returns.
        quadro.dispose();
    }
}

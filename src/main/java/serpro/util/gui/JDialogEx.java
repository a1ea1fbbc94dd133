package serpro.util.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import serpro.util.ParamReferenciaObj;

/**
 * Essa classe substitui Dialog e JDialog, trazendo uma melhoria no funcionamento
 * do componente comumente utilizado como janela modal.
 * 
 * Ao chamar showModal(), esta janela é automaticamente configurada como modal,
 * visible e os métodos anteriores são revertidos antes da execução ser devolvida.
 * 
 * Além dessas melhorias, a liberação de memória é automaticamente efetuada
 * quando a janela é fechada.
 * 
 * LIBERAÇÃO AUTOMÁTICA: A liberação da janela após a chamada é automática através
 * do método Dialog.dispose() (do awt).
 * 
 * Caso você precise manter a mesma instância da janela modal liberada, sem utilizar
 * a liberação do awt embutida na classe, utilize a propriedade
 * 'setEfetuarDisposeAposShowModal(false)' e cuide para remover os listeners e chamar
 * o método Dialog.dispose() do awt antes de descartar a referencia para essa
 * instância de janela modal.
 */
public class JDialogEx extends JDialog {

	public JDialogEx() throws HeadlessException {
		super();
		// Every constructor calls inicializa, which a subclass may override; an override runs
		// before the subclass's own field initializers.
		inicializa();
	}
	public JDialogEx(Frame owner, String title) throws HeadlessException {
		super(owner, title);
		inicializa();
	}
	public JDialogEx(Dialog owner, String title) throws HeadlessException {
		super(owner, title);
		inicializa();
	}
	public JDialogEx(Dialog owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		inicializa();
	}
	@Deprecated
	public JDialogEx(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) throws HeadlessException {
		super(owner, title, modal, gc);
		inicializa();
	}
	@Deprecated
	public JDialogEx(Dialog owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
		inicializa();
	}
	public JDialogEx(Dialog owner) throws HeadlessException {
		super(owner);
		inicializa();
	}
	@Deprecated
	public JDialogEx(Frame owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		inicializa();
	}
	@Deprecated
	public JDialogEx(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		inicializa();
	}
	@Deprecated
	public JDialogEx(Frame owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
		inicializa();
	}
	public JDialogEx(Frame owner) throws HeadlessException {
		super(owner);
		inicializa();
	}
	
	/**
	 * Quando true, showModal() chama dispose() para descartar a instância
	 * depois de devolver o controle.
	 * 
	 * Cuidado: toda interface que utilizar este janela deve dar prioridade ao resultado
	 * retornado pelo ShowModal() para não tentar acessar propriedades nulas.
	 * 
	 * Use setEfetuarDisposeAposShowModal(true|false) para deixar o próprio controle
	 * para a pessoa que chamou (showModal() não efetuará dispose() após devolver
	 * o controle)
	 */
	private boolean efetuarDisposeAposShowModal = true;
	/**
	 * Quando true, showModal() chama dispose() para descartar a instância
	 * depois de devolver o controle.
	 * 
	 * Cuidado: toda interface que utilizar este janela deve dar prioridade ao resultado
	 * retornado pelo ShowModal() para não tentar acessar propriedades nulas.
	 * 
	 * Use setEfetuarDisposeAposShowModal(true|false) para deixar o próprio controle
	 * para a pessoa que chamou (showModal() não efetuará dispose() após devolver
	 * o controle)
	 * @param efetuarDisposeAposShowModal
	 */
	public void setEfetuarDisposeAposShowModal(boolean efetuarDisposeAposShowModal) {
		this.efetuarDisposeAposShowModal = efetuarDisposeAposShowModal;
	}
	public boolean isEfetuarDisposeAposShowModal() {
		return efetuarDisposeAposShowModal;
	}
	
	/**
	 * Inicializações obrigatórias.
	 */
	protected void inicializa() {
		// Interceptar o WindowClosing e tomar uma decisão caso a caso, de fechamento
		// ou não, ou seja, de liberação de memória ou não também.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if( canClose(e) ) {
					doClose();
					// doClose runs before dispose and before the flag is set; when canClose
					// returns false none of the three happen and the window stays open.
					fechou = true;
					e.getWindow().dispose();
				}
			}
		});
		// Desacoplar essa função da função padrão, assim nunca liberaremos
		// a janela no mesmo evento antes da hora.
		// Como o comportamento padrão é HIDE_ON_CLOSE, precisamos mudar isso.
		// Usaremos então DO_NOTHING_ON_CLOSE...
		super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Tratamento do ESC (cancelamento) e do ENTER (ação padrão):
		// Atribuir ao painel raiz
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"cancelamento");
		// Both keys are bound at window level, so they fire whichever child has focus, unless the
		// focused component binds the same key itself.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				"padrao");
		// Ação
		getRootPane().getActionMap().put("cancelamento",
			new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Remover o foco do componente atual antes de efetuar o cancelamento
					Component compFoco = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
					// Moving focus away first lets focus-lost handling in the current field run
					// before the action; the owner is null when no component of the application
					// has focus.
					if( compFoco != null )
						compFoco.transferFocus();
					// E limpar de verdade pra não ficar rastros
					KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
					// Fazer na próxima rodada para ser mais coerente.
					SwingUtilities.invokeLater(new Runnable(){
						@Override
						public void run() {
							// Queued behind events already posted, including those from the focus
							// change above, so the subclass sees the state after focus has left
							// the field.
							acionaCancelamento();
						}
					});
				}
			});
		// Ação
		getRootPane().getActionMap().put("padrao",
			new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Remover o foco do componente atual antes de efetuar a ação padrão
					Component compFoco = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
					if( compFoco != null )
						compFoco.transferFocus();
					// E limpar de verdade pra não ficar rastros
					KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
					// Fazer na próxima rodada para ser mais coerente.
					SwingUtilities.invokeLater(new Runnable(){
						@Override
						public void run() {
							acionaAcaoPadrao();
						}
					});
				}
			});
	}
	/**
	 * Método chamado quando ENTER é pressionado.
	 * Não é recomendado tratar a liberação/dispose ou resetar o resultado aqui...
	 * Utilize doClose().
	 */
	public void acionaAcaoPadrao() {}
	/**
	 * Método chamado quando ESC é pressionado.
	 * Não é recomendado tratar a liberação/dispose ou resetar o resultado aqui...
	 * Utilize doClose().
	 */
	public void acionaCancelamento() {}
	/**
	 * Método chamado na tentativa de fechamento da janela.
	 * Não é recomendado tratar a liberação/dispose ou resetar o resultado aqui...
	 * Utilize doClose().
	 * @param e Parâmetro do windowClosing().
	 * @return Retornar true para permitir o fechamento da janela por aqui.
	 */
	public boolean canClose(WindowEvent e) {
		return true;
	}
	/**
	 * Método protegido e chamado quando a tentativa de fechamento for
	 * permitida por canClose(), antes do dispose().
	 * É útil para limpar componentes ou verificar outros controles.
	 */
	protected void doClose() {}
	/**
	 * Método para forçar o close, disparando o evento de fechamento da janela.
	 * @return Retorna true se a tentaviva de close teve sucesso. False o contrário.
	 */
	public boolean close() {
		// processEvent dispatches WINDOW_CLOSING synchronously to the listener installed in
		// inicializa, which sets fechou only when canClose accepted, so the return value tells
		// whether the window really closed.
		fechou = false;
		processEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		return fechou;
	}
	// Indica quando um close() foi sucedido.
	private boolean fechou;
	
	/**
	 * Parâmetro no qual valor a ser retornado pelo objeto pode ser setado.
	 */
	private Object resultObject = null;
	/**
	 * Parâmetro no qual valor a ser retornado pelo objeto pode ser setado.
	 */
	public Object getResultObject() {
		return resultObject;
	}
	/**
	 * Parâmetro no qual valor a ser retornado pelo objeto pode ser setado.
	 */
	public void setResultObject(Object resultObject) {
		this.resultObject = resultObject;
	}

	private ModalResults modalResult = ModalResults.CLOSE;
	public ModalResults getModalResult() {
		return modalResult;
	}
	public void setModalResult(ModalResults modalResult) {
		this.modalResult = modalResult;
	}

	/**
	 * Changing this undoes the DO_NOTHING_ON_CLOSE set in inicializa; with HIDE_ON_CLOSE or
	 * DISPOSE_ON_CLOSE the window would close even when canClose returns false, because Swing
	 * applies the operation after notifying the listeners.
	 */
	@Deprecated
	@Override
	public void setDefaultCloseOperation(int operation) {
		super.setDefaultCloseOperation(operation);
	}
	
	@Override
	public void setVisible(boolean b) {
		// Positioned before showing, so the window appears already in place instead of moving
		// after it is shown.
		if( b )
			setLocationRelativeTo(centralizarEm);
		super.setVisible(b);
	}
	/**
	 * Centralizar a tela na janela informada e torná-la modal.
	 * A janela de centralização é dispensada apenas depois de processado o modal.
	 * @param centralizarEm Janela na qual centralizar: pode ser nulo.
	 * @return Resultado setado no 'modalResult' pelo processo.
	 */
	public ModalResults showModal(Window centralizarEm) {
		return showModal(centralizarEm, null);
	}
	/**
	 * Centralizar a tela na janela informada e torná-la modal.
	 * A janela de centralização é dispensada apenas depois de processado o modal.
	 * @param centralizarEm Janela na qual centralizar: pode ser nulo.
	 * @param objRetorno Parâmetro para retornar o objeto a partir da referência.
	 * @return Resultado setado no 'modalResult' pelo processo.
	 */
	public ModalResults showModal(Window centralizarEm, ParamReferenciaObj<Object> objRetorno) {
		// The centering window applies only to this showing and is cleared once the modal loop
		// ends; null centers the dialog on the screen.
		setCentralizarEm(centralizarEm);
		// Reset on every showing: if nothing calls setModalResult before the window closes, the
		// result is CLOSE, which belongs to ModalResults.cancelamentos.
		setModalResult(ModalResults.CLOSE);
		setModal(true);
		// The dialog is modal at this point, so this call blocks until the window is hidden or
		// disposed; everything below runs only after the user closes it.
		setVisible(true);
		// Devolver as características aos seus antigos padrões.
		setCentralizarEm(null);
		// Retorno adicional por objeto externo
		if( objRetorno != null )
			objRetorno.parametro = getResultObject();
		// When enabled, dispose() is queued on the event thread and then run about one second
		// later from a separate thread, so the caller can still read getModalResult() and
		// getResultObject() right after this method returns.
		if( efetuarDisposeAposShowModal )
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					new Thread() {
						@Override
						public void run() {
							try {
								sleep(1000);
							} catch (InterruptedException e) {}
							dispose();
						}
					}.start();
				}
			});
		return modalResult;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	// Janela base para centralizar da forma correta.
	private Window centralizarEm = null;
	/**
	 * Janela base para centralizar da forma correta.
	 * @param centralizarEm Janela na qual centralizar: pode ser nulo.
	 */
	public void setCentralizarEm(Window centralizarEm) {
		this.centralizarEm = centralizarEm;
	}
	/**
	 * Janela base para centralizar: pode ser nulo.
	 */
	public Window getCentralizarEm() {
		return centralizarEm;
	}
}

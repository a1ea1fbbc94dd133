package serpro.util.gui;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EnumSet;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * Deixar um JFrame sempre se portar de maneiras diferentes dependendo
 * da forma que você o está utilizando.
 */
@Deprecated
public class JFrameDialog extends JFrame {

	public JFrameDialog() throws HeadlessException {
		super();
		inicializa();
	}
	public JFrameDialog(GraphicsConfiguration gc) {
		super(gc);
		inicializa();
	}
	public JFrameDialog(String title) throws HeadlessException {
		super(title);
		inicializa();
	}
	public JFrameDialog(String title,GraphicsConfiguration gc) {
		super(title, gc);
		inicializa();
	}

	private void inicializa() {
		// Interceptar o WindowClosing e tomar uma decisão caso a caso, de fechamento
		// ou não, ou seja, de liberação de memória ou não também.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if( canClose(e) ) {
					e.getWindow().dispose();
				}
			}
		});
		// Desacoplar essa função da função padrão, assim nunca liberaremos
		// a janela no mesmo evento antes da hora.
		// Como o comportamento padrão é HIDE_ON_CLOSE, precisamos mudar isso.
		// Usaremos então DO_NOTHING_ON_CLOSE...
		super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}
	
	/**
	 * Método chamado na tentativa de fechamento da janela.
	 * @return Retornar true para permitir o fechamento da janela por aqui.
	 */
	public boolean canClose(WindowEvent e) {
		return true;
	}
	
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

	@Deprecated
	@Override
	public void setDefaultCloseOperation(int operation) {
		super.setDefaultCloseOperation(operation);
	}

	private ModalResults modalResult = ModalResults.CLOSE;
	public ModalResults getModalResult() {
		return modalResult;
	}
	public void setModalResult(ModalResults modalResult) {
		this.modalResult = modalResult;
	}
	
	/**
	 * Centralizar a janela em relação ao seu owner ao exibi-la.
	 */
	private boolean centralizarEmOwner = true;
	/**
	 * Centralizar a janela em relação ao seu owner ao exibi-la.
	 */
	public void setCentralizarEmOwner(boolean centralizar) {
		centralizarEmOwner = centralizar;
	}
	public boolean getCentralizarEmOwner() {
		return centralizarEmOwner;
	}

	@Override
	public void setVisible(boolean b) {
		// Posicionar antes de exibir, para a janela não aparecer num lugar e depois mudar.
		Window foco;
		// After asDialog, positioning and visibility go to that dialog instead of this frame until
		// notAsDialog clears the reference.
		if( dialog != null )
			foco = dialog;
		else foco = this;
		if( centralizarEmOwner && foco.getOwner() != null ) {
			// Calcular o centro do owner
			long x = foco.getOwner().getX() + Math.round(foco.getOwner().getWidth() / 2.0);
			long y = foco.getOwner().getY() + Math.round(foco.getOwner().getHeight() / 2.0);
			foco.setLocation((int)(x - Math.round(foco.getWidth() / 2.0)), (int)(y - Math.round(foco.getHeight() / 2.0)));
		}
		if( foco == this )
			super.setVisible(b);
		else
			foco.setVisible(b);
	}

	// Parâmetro para guardar o objeto do JDialog correspondente a essa janela.
	private JDialog dialog = null;

	/**
	 * Criar um JDialog correspondente à janela atual, pertencente ao 'owner',
	 * com os mesmos listeners, conteúdo, título e posição.
	 * @param owner Owner: deve ser Frame ou Dialog (ou nulo).
	 * @return Informação do JDialog correspondente.
	 */
	public JDialog asDialog(Window owner) {
		// Null is accepted and yields a dialog without an owner; any other Window type is
		// rejected.
		if( owner != null &&
			!(
				owner instanceof Dialog ||
				owner instanceof Frame
			)
		)
			throw new RuntimeException("Owner deve ser Dialog ou Frame");
		if( owner instanceof Dialog )
			dialog = new JDialog((Dialog)owner);
		else
			if( owner instanceof Frame )
			dialog = new JDialog((Frame)owner);
		else
			dialog = new JDialog();
		// Passando as mesmas informações da janela atual.
		for(WindowListener w : getWindowListeners())
			dialog.addWindowListener(w);
		// The listeners are shared, so canClose also governs the dialog, and e.getWindow() inside
		// them is the dialog; closing it disposes the dialog, not this frame.
		dialog.setDefaultCloseOperation(getDefaultCloseOperation());
		// The same pane instance goes into the dialog; a Swing component has a single parent, so
		// it leaves this frame's root pane.
		dialog.setContentPane(getContentPane());
		dialog.setTitle(getTitle());
		dialog.setBounds(getBounds());
		// Devolver o dialog
		return dialog;
	}
	/**
	 * Descartar o JDialog correspondente criado por asDialog().
	 * Após esse método, não havendo nenhuma referência para dialog no program,
	 * a rotina de GC passará a removê-lo.
	 */
	public void notAsDialog() {
		if( dialog != null )
			dialog.dispose();
		dialog = null;
		System.gc();
	}

	/**
	 * Exibir essa janela como modal do 'owner' informado.
	 * Ao final, o JDialog correspondente é descartado.
	 * @param owner Owner: deve ser Frame ou Dialog
	 * @return Resultado setado no 'modalResult' pelo processo.
	 */
	public ModalResults showModal(Window owner) {
		return showModal(owner, EnumSet.noneOf(ModalOptions.class));
	}

	public ModalResults showModal(Window owner, EnumSet<ModalOptions> options) {
		setModalResult(ModalResults.CLOSE);
		// ANIMATING is accepted but has no effect here.
		if(options.contains(ModalOptions.ANCHORED))
			throw new Error("ModalOptions.ANCHORED ainda n\u00e3o suportada...");
		asDialog(owner);
		dialog.setModal(true);
		// The dialog is modal, so this blocks until it is closed.
		setVisible(true);
		// Devolver a janela para sua formatação inicial.
		notAsDialog();
		return modalResult;
	}
	
	public enum ModalOptions {
		ANCHORED,
		ANIMATING
	}
	
	/**
	 * Exibir o conteúdo desta janela no topo do painel de conteúdo do 'owner',
	 * substituindo o que houver nele.
	 * @param owner Owner: deve ser JFrame ou JDialog.
	 * @param animated Não utilizado.
	 * @return Resultado do JFrameDialog.
	 */
	protected ModalResults showAsSheet(Window owner, boolean animated) {
		// The owner's content pane must be a JPanel, otherwise the cast throws ClassCastException.
		if( owner instanceof JDialog )
			glass = (JPanel) ((JDialog)owner).getContentPane();
		else
			if( owner instanceof JFrame )
				glass = (JPanel) ((JFrame)owner).getContentPane();
			else
				throw new Error("Owner deve ser JFrame ou JDialog");
		JComponent sheet = (JComponent) this.getContentPane();
		sheet.setBackground(Color.red);
		glass.setLayout(new GridBagLayout());
		sheet.setBorder(new LineBorder(Color.black, 1));
		// Everything that was in the owner's content pane is removed, and hideSheet does not put
		// it back.
		glass.removeAll();
		// Posicionar espaçadores e tornar visível no final.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		glass.add(sheet, gbc);
		// Empurrar os elementos para cima.
		gbc.gridy = 1;
		// The glue below takes all extra vertical space, keeping the sheet pinned to the top.
		gbc.weighty = Integer.MAX_VALUE;
		glass.add(Box.createGlue(), gbc);
		glass.setVisible(true);
		// Returns at once with the current result; nothing here waits for the user.
		return modalResult;
	}
	/**
	 * Esconder o painel usado por showAsSheet() e descartar sua referência.
	 */
	protected void hideSheet() {
		// Valid only after showAsSheet has set glass.
		if( glass == null )
			throw new Error("Antes de chamar showAsSheet, chame hideSheet()");
		glass.setVisible(false);
		// Voltar tudo ao seu estado normal dentro do objeto correspondente.
		glass = null;
		System.gc();
	}
	
	// Painel do glass
	JPanel glass;
}

/*
 * Renders a table cell holding an ArrayList of ImageIcon as a right-aligned row of icon labels
 * with no gaps between them. One panel is created lazily and reused for every cell, being emptied
 * on each call, so the component returned is only valid until the next render.
 */
package serpro.util.gui.table;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableRendererIcones implements TableCellRenderer{
	private JPanel painel = null;

	private JPanel getPanel(){
		if( painel == null){
			painel = new JPanel(new FlowLayout());
			((FlowLayout)painel.getLayout()).setHgap(0);
			((FlowLayout)painel.getLayout()).setVgap(0);
			((FlowLayout)painel.getLayout()).setAlignment(FlowLayout.RIGHT);
		}else
			painel.removeAll();
		return painel;
	}
	/**
	 * Returns ArrayList.class: generic type arguments are erased at runtime, so the element type
	 * does not show in the result.
	 */
	public static Class<?> getClasseQueRenderiza(){
		ArrayList<ImageIcon> valor = new ArrayList<ImageIcon>();
		return valor.getClass();
	}
	public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
		JPanel result = getPanel();
		result.setToolTipText("Olhe na legenda para saber o que significam estes \u00edcones");
	    if( obj == null)
	    	return result;
	    // Any non-null value must be an ArrayList, otherwise this cast throws ClassCastException;
	    // null entries inside the list are skipped.
	    ArrayList<ImageIcon> imagens = (ArrayList<ImageIcon>)obj;
	    for( ImageIcon img : imagens ){
	    	if( img != null)
	    		result.add( new JLabel(img));  
	    } 
	    return result;
	}
}

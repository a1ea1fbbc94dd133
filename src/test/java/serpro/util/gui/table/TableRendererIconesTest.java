/*
 * Checks two pieces of Swing image handling with a real display. First, the icon renderer must
 * turn a list of icons in a table cell into a panel with one label per non-null icon. Second,
 * makeColorTransparent must clear only pixels that exactly match the chosen color. Rendering runs
 * inside invokeAndWait on the event thread, and the panel children are copied into an array that
 * is read after it returns.
 */
package serpro.util.gui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import serpro.util.ImageUtils;

/**
 * J13: ícones numa célula de JTable e cor transparente (Xvfb).
 */
class TableRendererIconesTest {

    @BeforeAll
    static void precisaDeDisplay() {
        // Failing rather than skipping makes a missing display show up as an error instead of
        // silently skipped tests.
        if (GraphicsEnvironment.isHeadless()) {
            fail("Os testes Swing precisam de um display: rode-os com ./executa-testes.sh (xvfb-run)");
        }
    }

    static ImageIcon icone(Color cor) {
        // Only the top-left pixel gets the color, but each call builds a new image, so assertSame
        // below can tell the icons apart.
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, cor.getRGB());
        return new ImageIcon(img);
    }

    @Test
    void celulaMostraUmRotuloPorIcone() throws Exception {
        ImageIcon vermelho = icone(Color.RED);
        ImageIcon azul = icone(Color.BLUE);
        // The null between the two icons checks that it is skipped: three entries must give two
        // labels, red then blue.
        ArrayList<ImageIcon> icones = new ArrayList<ImageIcon>(Arrays.asList(vermelho, null, azul));
        Component[][] celulas = new Component[2][];
        SwingUtilities.invokeAndWait(() -> {
            // Row 0 holds the icon list and row 1 holds a null value, which must render as an
            // empty panel.
            DefaultTableModel modelo = new DefaultTableModel(new Object[][] {{icones}, {null}}, new Object[] {"ícones"}) {
                @Override
                public Class<?> getColumnClass(int coluna) {
                    // Reporting the renderer's class for the column makes JTable pick the renderer
                    // registered with setDefaultRenderer.
                    return TableRendererIcones.getClasseQueRenderiza();
                }
            };
            JTable tabela = new JTable(modelo);
            tabela.setDefaultRenderer(TableRendererIcones.getClasseQueRenderiza(), new TableRendererIcones());
            for (int linha = 0; linha < 2; linha++) {
                // prepareRenderer fills the renderer with the cell value just as painting would,
                // without showing the table.
                Component c = tabela.prepareRenderer(tabela.getCellRenderer(linha, 0), linha, 0);
                // The children are taken right after each call, since the same renderer instance
                // is prepared again for the next row.
                celulas[linha] = ((JPanel) c).getComponents();
            }
        });
        assertEquals(2, celulas[0].length);
        assertSame(vermelho, ((JLabel) celulas[0][0]).getIcon());
        assertSame(azul, ((JLabel) celulas[0][1]).getIcon());
        assertEquals(0, celulas[1].length);
    }

    @Test
    void corEscolhidaFicaTransparente() throws Exception {
        // The third pixel differs from red by one unit of blue, so it shows that only an exact
        // match becomes transparent.
        BufferedImage img = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, Color.RED.getRGB());
        img.setRGB(1, 0, Color.BLUE.getRGB());
        img.setRGB(2, 0, new Color(255, 0, 1).getRGB());

        int[] pixels = new int[3];
        // PixelGrabber reads the returned image into the array as default ARGB ints, from offset 0
        // with a scan width of 3.
        PixelGrabber grabber = new PixelGrabber(ImageUtils.makeColorTransparent(img, Color.RED), 0, 0, 3, 1, pixels, 0, 3);
        assertTrue(grabber.grabPixels(10000));
        // The unsigned shift keeps only the alpha byte, so 0 means fully transparent whatever RGB
        // bits remain.
        assertEquals(0, pixels[0] >>> 24);
        assertEquals(Color.BLUE.getRGB(), pixels[1]);
        assertEquals(new Color(255, 0, 1).getRGB(), pixels[2]);
    }
}

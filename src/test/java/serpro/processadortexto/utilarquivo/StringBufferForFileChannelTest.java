/*
 * Reads CR LF files through StringBufferForFileChannel with chunk sizes small enough that line
 * breaks and whole lines cross chunk borders, checking readLine, the lookAhead and lookBack
 * windows, the BOF and EOF flags, the current line and the saved line index. The first test walks
 * a seven-line file by hand, the second checks a file whose size is an exact multiple of the
 * chunk, and the third checks an empty file. Index files are written with gravaIndiceLinhas before
 * fechaArquivo and then read back with IndexadorLinhas.
 */
package serpro.processadortexto.utilarquivo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J4: leitura linha a linha (CR LF) com lookAhead/lookBack e índice de linhas.
 */
class StringBufferForFileChannelTest {

    // Com buffer de 16 bytes, o CR da primeira linha (15 caracteres) fica no fim do primeiro
    // trecho e o LF no começo do segundo; a segunda linha atravessa vários trechos.
    static final String[] LINHAS = {"abcdefghijklmno", "segunda linha, maior que o buffer inteiro", "3", "",
            "quinta", "sexta linha", "ultima sem fim de linha"};

    @TempDir
    Path pasta;

    @Test
    void leAsLinhasEmOrdemComLookAheadLookBackEIndice() throws Exception {
        File arq = pasta.resolve("dados.txt").toFile();
        // The lines are joined rather than terminated, so the last line has no CR LF and the file
        // ends mid-line.
        Files.write(arq.toPath(), (String.join("\r\n", LINHAS)).getBytes(StandardCharsets.ISO_8859_1));

        StringBufferForFileChannel buf = new StringBufferForFileChannel(arq, 16, 3);
        buf.setGerarIndiceLinhas(true);
        // Before the first read, getBOFLookBack is true.
        assertTrue(buf.getBOFLookBack());

        assertEquals(LINHAS[0], buf.readLine());
        // lookAhead returns the next lines without consuming them: curString still gives the first
        // line, and the next readLine returns LINHAS[1].
        assertArrayEquals(new String[] {LINHAS[1], LINHAS[2]}, buf.lookAhead(2));
        assertEquals(LINHAS[0], buf.curString());
        assertEquals(LINHAS[1], buf.readLine());
        assertEquals(LINHAS[2], buf.readLine());
        // lookBack returns the lines before the current one, oldest first, and excludes the
        // current line.
        assertArrayEquals(new String[] {LINHAS[0], LINHAS[1]}, buf.lookBack(2));
        assertEquals(LINHAS[3], buf.readLine());
        assertArrayEquals(new String[] {LINHAS[1], LINHAS[2]}, buf.lookBack(2));
        assertFalse(buf.getBOFLookBack());
        assertEquals(LINHAS[4], buf.readLine());
        assertFalse(buf.getEOFLookAhead());

        // Only two lines remain, so asking for three returns two and sets getEOFLookAhead, while
        // isEOF stays false until the last line is actually read.
        assertArrayEquals(new String[] {LINHAS[5], LINHAS[6]}, buf.lookAhead(3));
        assertTrue(buf.getEOFLookAhead());
        assertFalse(buf.isEOF);
        assertEquals(LINHAS[5], buf.readLine());
        assertEquals(LINHAS[6], buf.readLine());
        assertTrue(buf.isEOF);
        // After the last line, curString keeps returning it, readLine returns null and the count
        // stays at 7, including the unterminated final line.
        assertEquals(LINHAS[6], buf.curString());
        assertNull(buf.readLine());
        assertEquals(7, buf.getCurLine());

        File idx = pasta.resolve("dados.idx").toFile();
        // With extension "idx" the index is written beside the text file as dados.idx; this is
        // done before fechaArquivo.
        buf.gravaIndiceLinhas(arq, "idx");
        buf.fechaArquivo();
        IndexadorLinhas indice = IndexadorLinhas.loadFromFile(idx);
        assertEquals(LINHAS.length, indice.size());
        int inicio = 0;
        for (int i = 0; i < LINHAS.length; i++) {
            assertEquals(inicio, indice.get(i + 1), "início da linha " + (i + 1));
            inicio += LINHAS[i].length() + 2;
        }
    }

    @Test
    void arquivoDeTamanhoMultiploDoBufferNaoGanhaLinhaExtra() throws Exception {
        // 9 linhas de 10 bytes: o último trecho de 45 bytes termina cheio, no LF da última linha
        File arq = pasta.resolve("multiplo.txt").toFile();
        Files.write(arq.toPath(), "linha 01\r\n".repeat(9).getBytes(StandardCharsets.ISO_8859_1));
        StringBufferForFileChannel buf = new StringBufferForFileChannel(arq, 45, 2);
        buf.setGerarIndiceLinhas(true);
        for (int i = 1; i <= 7; i++) {
            assertEquals("linha 01", buf.readLine());
        }
        // After seven reads, exactly two lines remain, and looking at both already sets the EOF
        // look-ahead flag.
        assertEquals(2, buf.lookAhead(2).length);
        assertTrue(buf.getEOFLookAhead());
        assertEquals("linha 01", buf.readLine());
        assertEquals("linha 01", buf.readLine());
        assertNull(buf.readLine());
        // The final CR LF does not open an empty tenth line: the count and the index both stop at
        // 9.
        assertEquals(9, buf.getCurLine());
        buf.gravaIndiceLinhas(arq, "idx");
        buf.fechaArquivo();
        assertEquals(9, IndexadorLinhas.loadFromFile(pasta.resolve("multiplo.idx").toFile()).size());
    }

    @Test
    void arquivoVazioNaoTemLinhas() throws Exception {
        File arq = pasta.resolve("vazio.txt").toFile();
        Files.write(arq.toPath(), new byte[0]);
        StringBufferForFileChannel buf = new StringBufferForFileChannel(arq, 16, 2);
        // An empty file gives null on the first read, the EOF look-ahead flag set and a line count
        // of 0.
        assertNull(buf.readLine());
        assertTrue(buf.getEOFLookAhead());
        assertEquals(0, buf.getCurLine());
        buf.fechaArquivo();
    }
}

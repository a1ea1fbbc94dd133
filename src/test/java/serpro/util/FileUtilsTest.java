/*
 * Checks FileUtils against small ISO-8859-1 files made by arquivo in a temporary directory:
 * copying a classpath resource to a file and to a string, taking the first and last lines,
 * extracting lines around a byte offset or a byte range, and concatenating files.
 */
package serpro.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J7: recursos do classpath, linhas extremas, partes de arquivos e junção de arquivos.
 */
class FileUtilsTest {

    /**
     * A classpath path; the test reads it through the system class loader to get the expected
     * bytes.
     */
    static final String RECURSO = "serpro/processadortexto/utilarquivo/logging.properties";

    @TempDir
    Path pasta;

    File arquivo(String nome, String conteudo) throws Exception {
        Path p = pasta.resolve(nome);
        Files.write(p, conteudo.getBytes(StandardCharsets.ISO_8859_1));
        return p.toFile();
    }

    @Test
    void extraiRecursoDoClasspath() throws Exception {
        byte[] esperado;
        try (InputStream in = ClassLoader.getSystemResourceAsStream(RECURSO)) {
            esperado = in.readAllBytes();
        }
        File destino = pasta.resolve("extraido.properties").toFile();
        FileUtils.extraiArquivoDeResource(RECURSO, destino);
        assertArrayEquals(esperado, Files.readAllBytes(destino.toPath()));
        // The string form must match the same bytes decoded with the charset named in the call.
        assertEquals(new String(esperado, StandardCharsets.UTF_8), FileUtils.extraiStringDeResource(RECURSO, "UTF-8"));
    }

    @Test
    void primeiraEUltimaLinha() throws Exception {
        File f = arquivo("linhas.txt", "\r\nprimeira\r\nmeio\r\nultima\r\n\r\n");
        // The file starts and ends with empty lines: with true they are skipped, giving "primeira"
        // and "ultima"; with false the literal first and last lines, both empty, are returned.
        assertArrayEquals(new String[] {"primeira", "ultima"}, FileUtils.extraiLinhasExtremasDeArquivo(f, 12, true));
        assertArrayEquals(new String[] {"", ""}, FileUtils.extraiLinhasExtremasDeArquivo(f, 12, false));

        File unica = arquivo("unica.txt", "so uma");
        // A single unterminated line is both the first and the last line.
        assertArrayEquals(new String[] {"so uma", "so uma"}, FileUtils.extraiLinhasExtremasDeArquivo(unica, 100, true));
    }

    @Test
    void parteDoArquivo() throws Exception {
        File f = arquivo("partes.txt", "l1\r\nlinha2\r\nl3\r\nl4\r\n");
        // Byte 12 is where "l3" starts (4 bytes for "l1\r\n" plus 8 for "linha2\r\n"); with 1 and
        // 1 the result holds one line before it, the line itself and one line after it.
        assertArrayEquals(new String[] {"linha2", "l3", "l4"}, FileUtils.extraiParteArquivoTexto(f, 12, 1, 1));

        // a linha anterior vem sem o CR também quando a linha pedida começa no byte 5000
        String longa = "a".repeat(4998);
        // 4998 characters plus CR LF put "linha" exactly at byte 5000.
        File f5000 = arquivo("5000.txt", longa + "\r\nlinha\r\n");
        String[] partes = FileUtils.extraiParteArquivoTexto(f5000, 5000, 1, 0);
        assertEquals(longa.length(), partes[0].length());
        assertEquals("linha", partes[1]);

        File destino = pasta.resolve("parte.txt").toFile();
        // Both offsets are inclusive: bytes 4 to 9 are the six bytes of "linha2", and bytes 12 to
        // 13 give "l3".
        FileUtils.extraiParteArquivo(f, destino, 4, 9);
        assertEquals("linha2", new String(Files.readAllBytes(destino.toPath()), StandardCharsets.ISO_8859_1));
        try (BufferedInputStream in = FileUtils.extraiParteArquivo(f, 12, 13)) {
            assertEquals("l3", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
    }

    @Test
    void juntaArquivos() throws Exception {
        File a = arquivo("a.txt", "aa");
        File b = arquivo("b.txt", "bbb");
        File destino = arquivo("junto.txt", "antigo");
        // Without the extra flag the existing content "antigo" is replaced; with true the files
        // are appended to what is already there.
        FileUtils.juntaArquivos(new File[] {a, b}, destino);
        assertEquals("aabbb", Files.readString(destino.toPath()));
        FileUtils.juntaArquivos(new File[] {a}, destino, true);
        assertEquals("aabbbaa", Files.readString(destino.toPath()));
    }
}

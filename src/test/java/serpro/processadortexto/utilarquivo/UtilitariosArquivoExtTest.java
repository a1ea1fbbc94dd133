/*
 * Checks the static file-name helpers of UtilitariosArquivoExt on plain strings, and whole-file
 * text round trips with and without newline conversion.
 */
package serpro.processadortexto.utilarquivo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J7: extensões e leitura/gravação de arquivos texto inteiros.
 */
class UtilitariosArquivoExtTest {

    @TempDir
    Path pasta;

    @Test
    void extensoes() {
        assertEquals("b", UtilitariosArquivoExt.getExtensaoSemPonto("a.b"));
        // A dot at the start (a hidden-file name) or at the end of the name yields no extension
        // (null).
        assertNull(UtilitariosArquivoExt.getExtensaoSemPonto(".profile"));
        assertNull(UtilitariosArquivoExt.getExtensaoSemPonto("arq."));
        // This helper keeps the dot and returns only the last extension.
        assertEquals(".gz", UtilitariosArquivoExt.extraiExtensaoAquivo("x.tar.gz"));
        // A dot in a directory name is not taken as an extension.
        assertEquals("/d.v1/arq", UtilitariosArquivoExt.extraiNomeAquivoSemExtensao("/d.v1/arq"));
        assertEquals("/d/arq", UtilitariosArquivoExt.extraiNomeAquivoSemExtensao("/d/arq.txt"));
        assertEquals(new File("/d/arq.idx"), UtilitariosArquivoExt.trocaExtensao(new File("/d/arq.txt"), ".idx"));
        // A null extension removes the old one without adding anything.
        assertEquals(new File("/d/arq"), UtilitariosArquivoExt.trocaExtensao(new File("/d/arq.txt"), null));
        // From "file:/app/lib.jar!/x" only the directory part "/app/" is kept.
        assertEquals("/app/", UtilitariosArquivoExt.extraiPath("file:/app/lib.jar!/x"));
    }

    @Test
    void gravaELeTextoConvertendoONovaLinha() throws Exception {
        String nome = pasta.resolve("texto.txt").toString();
        // With true, LF is written as CR LF and converted back to LF on read; with false, the
        // bytes pass through unchanged in both directions.
        UtilitariosArquivoExt.gravaArquivoTexto(nome, "um\ndois\n", true);
        assertArrayEquals("um\r\ndois\r\n".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(Path.of(nome)));
        assertEquals("um\ndois\n", UtilitariosArquivoExt.leArquivoTexto(nome, true));
        assertEquals("um\r\ndois\r\n", UtilitariosArquivoExt.leArquivoTexto(nome, false));

        UtilitariosArquivoExt.gravaArquivoTexto(nome, "a\r\n", false);
        assertEquals("a\r\n", UtilitariosArquivoExt.leArquivoTexto(nome, false));
    }
}

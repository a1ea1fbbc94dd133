/*
 * Tests for building fixed-width output lines. An EspecificacaoLinhaTC holds fields placed on
 * 1-based, inclusive column ranges, and each field gets its content by name, by alias or from a
 * JDBC ResultSet. getLinha then renders the whole line with its terminator. The tests show that
 * rendering empties the fields and advances incremental counters, and that gaps, overlaps, missing
 * mandatory content and overlong content raise a RuntimeException. One test writes lines to a file
 * in ISO-8859-1.
 */
package serpro.geradortexto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import serpro.processadortexto.CampoLinhaTCCPFCGC.TipoAlinhamento;
import serpro.processadortexto.CampoLinhaTCCPFCGC.TipoConteudo;
import serpro.util.UtilitariosStrings.TipoAbordagemString;
import serpro.util.sgbd.BancoTeste;

/**
 * J8 e J14: montagem e gravação de linhas de tamanho fixo.
 */
class EspecificacaoLinhaTCTest {

    /**
     * JUnit injects a temporary directory, used by the file-writing test.
     */
    @TempDir
    Path pasta;

    /**
     * Builds an 82-column line whose ranges 1-5, 6-10, … 80-82 touch end to end with no gap, using
     * each output field kind. The numeric masks show the sign and separator rules: "S000:00"
     * prints 12.5 as "+01250", with the colon as an implied decimal point that is not written.
     * "s00.0" prints -1.5 as "-01.5", and "00,00" prints 3.25 as "03,25".
     */
    static EspecificacaoLinhaTC linhaComTodosOsTipos() {
        EspecificacaoLinhaTC linha = new EspecificacaoLinhaTC("saída", 82);
        linha.adicionaCampo(new CampoLinhaTCOutAlfa("nome", "nome", 1, 5));
        CampoLinhaTCOutAlfa sigla = new CampoLinhaTCOutAlfa("sigla", "sigla", 6, 10);
        sigla.setTipoAlinhamento(TipoAbordagemString.DIREITA);
        linha.adicionaCampo(sigla);
        linha.adicionaCampo(new CampoLinhaTCOutNumerico("valor", "valor", 11, 16, "S000:00"));
        linha.adicionaCampo(new CampoLinhaTCOutNumerico("saldo", "saldo", 17, 21, "s00.0"));
        linha.adicionaCampo(new CampoLinhaTCOutNumerico("taxa", "taxa", 22, 26, "00,00"));
        // Input is read as yyyyMM and written as ddMMyyyy with the constant day 15, so "202402"
        // becomes "15022024".
        CampoLinhaTCOutData competencia = new CampoLinhaTCOutData("competencia", "competencia", 27, 34, "ddMMyyyy", "yyyyMM");
        competencia.setDiaConstante(15);
        linha.adicionaCampo(competencia);
        // Three-digit counter starting at 1: the first rendered line carries "001", and each later
        // getLinha carries the next number.
        linha.adicionaCampo(new CampoLinhaTCOutIncremental("seq", "seq", 35, 37, "000", 1));
        linha.adicionaCampo(new CampoLinhaTCOutCPFCGC("cpf", "cpf", 38, 51, TipoConteudo.CONTEM_CPF, TipoAlinhamento.ESQUERDA));
        linha.adicionaCampo(new CampoLinhaTCOutCPFCGC("cnpj", "cnpj", 52, 65, TipoConteudo.CONTEM_CGC));
        linha.adicionaCampo(new CampoLinhaTCOutCPFCGC("doc", "doc", 66, 79, TipoConteudo.CONTEM_AMBOS, TipoAlinhamento.DIREITA));
        linha.adicionaCampo(new CampoLinhaTCOutAlfa("fixo", "fixo", 80, 82).setConteudoConstante("XYZ"));
        return linha;
    }

    @Test
    void montaLinhasComCadaTipoDeCampo() {
        EspecificacaoLinhaTC linha = linhaComTodosOsTipos();
        linha.getCampoByName("nome").setConteudo("AB");
        linha.getCampoByName("sigla").setConteudo("CD");
        linha.getCampoByName("valor").setConteudo(12.5);
        linha.getCampoByName("saldo").setConteudo(-1.5);
        linha.getCampoByName("taxa").setConteudo(3.25);
        linha.getCampoByName("competencia").setConteudo("202402");
        linha.getCampoByName("cpf").setConteudo("12345678901");
        linha.getCampoByName("cnpj").setConteudo(11222333000181L);
        linha.getCampoByAlias("doc").setConteudo("12345678901");
        // The expected text is each field output in column order: "AB   " left-aligned, "   CD"
        // right-aligned, "+01250", "-01.5", "03,25", "15022024" and "001". Then come the CPF
        // followed by three spaces to fill 14 columns, the CNPJ, the CPF preceded by three spaces
        // in the right-aligned doc field, the constant "XYZ" and CR LF.
        assertEquals("AB      CD+01250-01.503,2515022024001" + "12345678901   " + "11222333000181" + "   12345678901" + "XYZ\r\n",
                linha.getLinha());

        // o conteúdo é limpo a cada linha: os campos não preenchidos saem com o texto de nulo
        linha.getCampoByName("sigla").setConteudoQuandoNull("-----");
        linha.getCampoByName("doc").setConteudo("11222333000181");
        // The previous getLinha emptied every field, so only doc has content now. The other fields
        // show the null text "*NULO*", cut to the width (five columns give "*NULO") or padded with
        // spaces (14 columns give "*NULO*" plus eight spaces). sigla shows its own "-----", the
        // counter has moved on to "002", and the constant "XYZ" stays.
        assertEquals("*NULO-----*NULO**NULO*NULO*NULO*  002*NULO*        *NULO*        11222333000181XYZ\r\n",
                linha.getLinha());

        // reset restarts the incremental field, so the counter at index 34 (column 35) is back to
        // "001".
        linha.reset();
        linha.setTipoFimLinha(EspecificacaoLinhaTC.TipoFimLinha.NENHUM);
        assertTrue(linha.getLinha().substring(34).startsWith("001"));
    }

    @Test
    void campoNaoNuloEFimDeLinha() {
        EspecificacaoLinhaTC linha = new EspecificacaoLinhaTC("curta", 4);
        linha.adicionaCampo(new CampoLinhaTCOutAlfa("a", "a", 1, 2).setPodeSerNull(false));
        linha.adicionaCampo(new CampoLinhaTCOutAlfa("b", "b", 3, 4));
        // Field a may not be null and has no content, so rendering fails with a message naming
        // that rule.
        RuntimeException erro = assertThrows(RuntimeException.class, linha::getLinha);
        assertTrue(erro.getMessage().contains("apesar de ser not null"), erro.getMessage());

        linha.getCampoByName("a").setConteudo("x");
        // b is two columns wide, so its null text is cut to "*N".
        assertEquals("x *N\r\n", linha.getLinha());
        linha.getCampoByName("a").setConteudo("y");
        // getLinhaComEOF appends the character 0x1A after the line terminator.
        assertEquals("y *N\r\n\u001a", linha.getLinhaComEOF());
        linha.setTipoFimLinha(EspecificacaoLinhaTC.TipoFimLinha.CR);
        linha.getCampoByName("a").setConteudo("z");
        // With TipoFimLinha.CR the asserted terminator is a single "\n".
        assertEquals("z *N\n", linha.getLinha());
        // The content of a was consumed by the previous getLinha, so the not-null rule fails
        // again.
        assertThrows(RuntimeException.class, linha::getLinha);

        linha.getCampoByName("a").setConteudo("muito longo");
        // Eleven characters do not fit the two columns of a, so rendering throws instead of
        // cutting the text.
        assertThrows(RuntimeException.class, linha::getLinha);
    }

    @Test
    void recusaColunasSobrepostasOuOrfas() {
        EspecificacaoLinhaTC linha = new EspecificacaoLinhaTC("ruim", 6);
        linha.adicionaCampo(new CampoLinhaTCOutAlfa("a", "a", 1, 3));
        linha.adicionaCampo(new CampoLinhaTCOutAlfa("b", "b", 6, 6));
        // Columns 4-5 belong to no field. The message starts with the specification name and lists
        // each gap as "start-end ; ".
        RuntimeException erro = assertThrows(RuntimeException.class, linha::getLinha);
        assertEquals("ruim Colunas orfãs: 4-5 ; ", erro.getMessage());

        linha.adicionaCampo(new CampoLinhaTCOutAlfa("c", "c", 3, 5));
        erro = assertThrows(RuntimeException.class, linha::getLinha);
        // c covers 3-5 and overlaps a at column 3, so the message now opens with that overlap.
        assertTrue(erro.getMessage().startsWith("ruim campo c sobrepôs posição 3"), erro.getMessage());
    }

    @Test
    void conteudoDeUmRegistroDoBanco() throws Exception {
        EspecificacaoLinhaTC linha = new EspecificacaoLinhaTC("registro", 20);
        linha.adicionaCampo(new CampoLinhaTCOutAlfa("nome", "nome", 1, 5));
        linha.adicionaCampo(new CampoLinhaTCOutNumerico("valor", "valor", 6, 11, "S000:00"));
        linha.adicionaCampo(new CampoLinhaTCOutData("data", "dt", 12, 19, "ddMMyyyy"));
        linha.adicionaCampo(new CampoLinhaTCOutIncremental("seq", "seq", 20, 20, "0", 7));
        try (Connection conn = BancoTeste.conecta();
             ResultSet rs = conn.createStatement().executeQuery(
                     "select 'AB' as nome, 12.5 as valor, timestamp '2024-02-10 12:00:00' as dt")) {
            rs.next();
            // Each field reads the ResultSet column whose name equals its alias, the second
            // constructor argument, so field data reads column dt.
            linha.setConteudoConformeRegistro(rs);
            // Trace of the expected line: "AB   " fills columns 1-5 and 12.5 gives "+01250" in
            // 6-11. The timestamp 2024-02-10 12:00 gives "10022024" in 12-19, because ddMMyyyy
            // drops the time. The one-column counter started at 7 gives "7" in column 20.
            assertEquals("AB   +01250100220247\r\n", linha.getLinha());

            linha.adicionaCampo(new CampoLinhaTCOutAlfa("extra", "sem_coluna", 21, 22));
            // An alias with no matching column makes the whole load fail, and the message names
            // that alias.
            RuntimeException erro = assertThrows(RuntimeException.class, () -> linha.setConteudoConformeRegistro(rs));
            assertTrue(erro.getMessage().contains("não achou o alias [sem_coluna]"), erro.getMessage());
        }
    }

    @Test
    void gravaLinhasEmISO88591() throws Exception {
        EspecificacaoLinhaTC linha = new EspecificacaoLinhaTC("texto", 6);
        linha.adicionaCampo(new CampoLinhaTCOutAlfa("texto", "texto", 1, 6));
        File arq = pasta.resolve("saida.txt").toFile();
        // The writer is closed by try-with-resources before the file is read back. Each line keeps
        // its CR LF, and each accented letter becomes a single ISO-8859-1 byte.
        try (GravadorLinhasArquivoTXT gravador = new GravadorLinhasArquivoTXT(arq)) {
            linha.getCampoByName("texto").setConteudo("Ação");
            gravador.write(linha.getLinha());
            linha.getCampoByName("texto").setConteudo("Órgão");
            gravador.write(linha.getLinha());
        }
        assertArrayEquals("Ação  \r\nÓrgão \r\n".getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(arq.toPath()));
    }

    @Test
    void autoVerificacoesRodamAteOFim() {
        // Each main is run with an empty argument array and must end without throwing.
        assertDoesNotThrow(() -> EspecificacaoLinhaTC.main(new String[0]));
        assertDoesNotThrow(() -> CampoLinhaTCOutNumerico.main(new String[0]));
        assertDoesNotThrow(() -> CampoLinhaTCOutCPFCGC.main(new String[0]));
    }
}

/*
 * Tests the ReceitaNet "balde" layouts for DNF v1.00 and v3.00, where each CT header line is
 * closed by a T9 line. The helpers build CT lines of the exact width each version expects. The
 * tests check the header fields read through getRegCT and the transition rules between CT and T9.
 * They also check field errors for bad reception dates, warnings for an invalid CNPJ or a missing
 * final T9, and how unrecognised lines are classified inside and outside a CT block.
 */
package serpro.processadortexto.receitanet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static serpro.processadortexto.LayoutTextoTest.unicoErro;

import org.junit.jupiter.api.Test;

import serpro.processadortexto.AvisoInterpretacao;
import serpro.processadortexto.CampoLinha;
import serpro.processadortexto.ExcecaoInterpretacao;
import serpro.util.UtilitariosStrings;

/**
 * J3: arquivos "balde" do ReceitaNet, DNF v1.00 e v3.00.
 */
class LayoutBaldeRecnetTest {

    static final String CNPJ = "11222333000181";
    static final String RECEPCAO = "20230131143005";

    /** Cabeçalho CT do DNF v3.00 (383 colunas), conforme RecNet0300_InterpretadorHeaderBalde. */
    static String ct0300(String cnpj, String recepcao) {
        // Joins fixed-width pieces, with the CNPJ right after "CT" and the reception date-time as
        // its own 14 columns. The assertion guards the 383-column total whenever a piece changes.
        String linha = "CT" + cnpj + "0000012345" + "0" + "00001" + "00100" + recepcao + "0000123" + "I" + "W"
                + "20230131150000" + "DF" + "0000054321" + "1" + UtilitariosStrings.makeString(' ', 14) + "01"
                + UtilitariosStrings.fixaTamanho("sem multa", 250) + UtilitariosStrings.fixaTamanho("10.0.0.1", 15)
                + UtilitariosStrings.fixaTamanho("192.168.0.1", 15);
        assertEquals(383, linha.length());
        return linha;
    }

    /** Cabeçalho CT do DNF v1.00 (143 colunas), conforme RecNet0100_InterpretadorHeaderBalde. */
    static String ct0100(String cnpj, String recepcao) {
        // Same idea for v1.00: here the CNPJ follows a ten-digit piece, and the total must be 143
        // columns.
        String linha = "CT" + "0000000042" + cnpj + "0000012345" + "00001" + "      " + recepcao
                + UtilitariosStrings.makeString(' ', 39) + "20230131150000" + "        " + "0000054321"
                + UtilitariosStrings.makeString(' ', 11);
        assertEquals(143, linha.length());
        return linha;
    }

    @Test
    void baldeDNF0300ValidoDevolveOsCamposDoCabecalho() {
        LayoutBaldeRecnetDNF0300 balde = new LayoutBaldeRecnetDNF0300();
        assertNull(balde.interpretaRetornandoErro(ct0300(CNPJ, RECEPCAO), null));
        assertNull(balde.getAviso());
        // Fields are looked up by their layout names on the parsed CT record.
        CampoLinha recepcao = balde.getRegCT().getCampoByName("DA-RECEPCAO-TRANS");
        assertEquals(RECEPCAO, recepcao.asString());
        // The stored text and the file text of the date-time are both the 14 input digits.
        assertEquals(RECEPCAO, recepcao.asStringParaArqTXT());
        assertEquals("20230131150000", balde.getRegCT().getCampoByName("DA-TRANSMISSAO-GP-TRANS").asString());
        assertEquals(CNPJ, balde.getRegCT().getCampoByName("NU-CNPJ-CPF-TRANS").asString());
        assertTrue(balde.getRegCT().getCampoByName("NU-CPF-CNPJ-CERT-DIG-TRANS").isValorNulo());
        assertEquals("DF", balde.getRegCT().getCampoByName("IN-UF-TRANS").asString());

        assertNull(balde.interpretaRetornandoErro("T9", null));
        // After T9 a new CT opens a new block, and two complete blocks close with no error and no
        // warning.
        assertNull(balde.interpretaRetornandoErro(ct0300(CNPJ, "20230201080000"), null));
        assertNull(balde.interpretaRetornandoErro("T9", null));
        assertNull(balde.sinalizaFechamentoEncapsulamentoRetornandoErro());
        assertNull(balde.getAviso());
        assertEquals(0, balde.getQtdErros());
    }

    @Test
    void baldeDNF0100ValidoEDataDeRecepcaoInvalida() {
        LayoutBaldeRecnetDNF0100 balde = new LayoutBaldeRecnetDNF0100();
        assertNull(balde.interpretaRetornandoErro(ct0100(CNPJ, RECEPCAO), null));
        assertEquals(RECEPCAO, balde.getRegCT().getCampoByName("DA-RECEPCAO-TRANS").asString());
        assertEquals(CNPJ, balde.getRegCT().getCampoByName("NU-CPF-CGC-CT").asString());
        assertNull(balde.interpretaRetornandoErro("T9", null));

        // Month 13 is invalid, so the error names DA-RECEPCAO-TRANS; the following T9 is still
        // accepted.
        ExcecaoInterpretacao erro = unicoErro(balde.interpretaRetornandoErro(ct0100(CNPJ, "20231345143005"), null));
        assertEquals("DA-RECEPCAO-TRANS", erro.getCampoCausador().getNome());
        assertNull(balde.interpretaRetornandoErro("T9", null));
        assertEquals(1, balde.getQtdErros());

        // A wrong CNPJ check digit does not refuse the line; it leaves a gravíssimo warning.
        assertNull(balde.interpretaRetornandoErro(ct0100("11222333000182", RECEPCAO), null));
        assertEquals(AvisoInterpretacao.TipoSeveridade.SEV_GRAVISSIMO.getGrau(), balde.getAviso().getSeveridade());
    }

    @Test
    void baldeDNF0300ComErrosEAvisos() {
        LayoutBaldeRecnetDNF0300 balde = new LayoutBaldeRecnetDNF0300();

        // A T9 before any CT is a transition error from the initial state.
        ExcecaoInterpretacao erro = unicoErro(balde.interpretaRetornandoErro("T9", null));
        assertTrue(erro.getMessage().contains("transição de início para TipoLinha[T9] não pode ocorrer"), erro.getMessage());

        assertNull(balde.interpretaRetornandoErro(ct0300(CNPJ, RECEPCAO), null));
        // Two CT lines in a row are refused, because a T9 must close the first one.
        erro = unicoErro(balde.interpretaRetornandoErro(ct0300(CNPJ, RECEPCAO), null));
        assertTrue(erro.getMessage().contains("transição de TipoLinha[CT] para TipoLinha[CT]"), erro.getMessage());
        assertNull(balde.interpretaRetornandoErro("T9", null));

        // Day 32 makes the reception field fail, and the message contains "Data/Hora Recepção".
        erro = unicoErro(balde.interpretaRetornandoErro(ct0300(CNPJ, "20230132143005"), null));
        assertEquals("DA-RECEPCAO-TRANS", erro.getCampoCausador().getNome());
        assertTrue(erro.getMessage().contains("Data/Hora Recepção"), erro.getMessage());
        assertNull(balde.interpretaRetornandoErro("T9", null));

        // CNPJ inválido é aceito, com aviso gravíssimo
        assertNull(balde.interpretaRetornandoErro(ct0300("11222333000182", RECEPCAO), null));
        assertEquals(AvisoInterpretacao.TipoSeveridade.SEV_GRAVISSIMO.getGrau(), balde.getAviso().getSeveridade());
        assertTrue(balde.getAviso().toString().contains("CNPJ inválido"), balde.getAviso().toString());

        // sem o T9 final: aviso no fechamento
        assertNull(balde.sinalizaFechamentoEncapsulamentoRetornandoErro());
        // Closing while a CT block is open is not an error, only a warning about the missing final
        // T9.
        assertTrue(balde.getAviso().toString().contains("Não detectado final (T9)"), balde.getAviso().toString());
    }

    @Test
    void linhaPerdidaDepoisDoRodapeEhErro() {
        LayoutBaldeRecnetDNF0300 balde = new LayoutBaldeRecnetDNF0300();
        assertNull(balde.interpretaRetornandoErro(ct0300(CNPJ, RECEPCAO), null));
        // Inside an open CT block an unknown line is classified as VERSAO_INTERNA_ERRADA.
        ExcecaoInterpretacao erro = unicoErro(balde.interpretaRetornandoErro("XX perdida", null));
        assertEquals(ExcecaoInterpretacao.TipoExcecao.VERSAO_INTERNA_ERRADA, erro.getTipo());
        assertNull(balde.interpretaRetornandoErro("T9", null));

        erro = unicoErro(balde.interpretaRetornandoErro("XX perdida", null));
        // After the T9 no block is open, so the same line is classified as LINHA_PERDIDA.
        assertEquals(ExcecaoInterpretacao.TipoExcecao.LINHA_PERDIDA, erro.getTipo());
    }
}

/*
 * Tests for InterpretadorLinhaTextoContiguo, which splits one fixed-width line into typed fields
 * and exposes their values by name. The fields are text, numbers with implied or explicit
 * decimals, date-time, CNPJ, a sequence counter and an e-mail with an extra validator. A per-test
 * setup builds a 70-column layout, and each test feeds it lines built by linha. The tests check
 * the values read, the ErroInterpretacao raised for a bad field, warnings when failure is
 * tolerated, line-length handling and the column validation run before interpretation. The
 * sequence field keeps its state between calls, so zeraInicializadores is used to restart it.
 */
package serpro.processadortexto;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import serpro.processadortexto.InterpretadorLinhaTextoContiguo.TipoAcaoParaErro;
import serpro.util.UtilitariosStrings;
import serpro.util.date.SimpleCalendar;

/**
 * J1: interpretação de uma linha de tamanho fixo em campos tipados.
 */
class InterpretadorLinhaTextoContiguoTest {

    /**
     * Kept as fields so tests can compare them with the field blamed in an error and change their
     * failure rules.
     */
    private InterpretadorLinhaTextoContiguo interp;
    private CampoLinhaTCNumero valor;
    private CampoLinhaTCCPFCGC documento;

    /**
     * Assembles a line in column order. nome is fitted to 5 and email to 20, and the other
     * arguments must already have their exact widths (7, 7, 14, 14 and 3), for a total of 70
     * columns.
     */
    static String linha(String nome, String valor, String preco, String data, String documento, String seq, String email) {
        return UtilitariosStrings.fixaTamanho(nome, 5) + valor + preco + data + documento + seq
                + UtilitariosStrings.fixaTamanho(email, 20);
    }

    /**
     * A line every field accepts, provided seq is the number the sequence field expects next.
     */
    static String linhaBoa(String seq) {
        return linha("JOAO", "0012345", "0012.34", "20230131143005", "11222333000181", seq, "joao@serpro.gov.br");
    }

    @BeforeEach
    void montaInterpretador() {
        interp = new InterpretadorLinhaTextoContiguo("registro");
        // By default a line of any other length raises an error; setAcaoTamanhoLinhaErrado changes
        // this.
        interp.getCamposLinha().setTamanhoRegistroCompleto(70);
        interp.getCamposLinha().add(new CampoLinhaTCAlfa("nome", "NOME", 1, 5, 'l'));
        // Seven digits with two implied decimal places, so "0012345" reads as 123.45.
        valor = new CampoLinhaTCNumero("valor", "VALOR", 6, 12, "0000000", 2);
        interp.getCamposLinha().add(valor);
        // The mask has an explicit decimal point, so "0012.34" reads as 12.34; a comma in that
        // position is also accepted.
        interp.getCamposLinha().add(new CampoLinhaTCNumero("preço", "PRECO", 13, 19, "0000.99"));
        interp.getCamposLinha().add(new CampoLinhaTCDataHora("data", "DATA", 20, 33, "yyyyMMddhhmmss"));
        documento = new CampoLinhaTCCPFCGC("documento", "DOCUMENTO", 34, 47, CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC);
        interp.getCamposLinha().add(documento);
        interp.getCamposLinha().add(new CampoLinhaTCNumSequencial("sequência", "SEQ", 48, 50, "999", 0, 1, 1));
        CampoLinhaTCAlfa email = new CampoLinhaTCAlfa("e-mail", "EMAIL", 51, 70, 'l');
        email.adicionaValidacaoExtra(new ValidadorEMail());
        interp.getCamposLinha().add(email);
        // Restarts the sequence, so the first line interpreted must carry "001".
        interp.getCamposLinha().zeraInicializadores();
    }

    @Test
    void linhaBoaDevolveOsValores() throws Exception {
        // interpreta returns true for an accepted line, and a fully valid line leaves no warning.
        assertTrue(interp.interpreta(linhaBoa("001"), null));
        assertNull(interp.getAviso());

        CamposLinhaTextoContiguo campos = interp.getCamposLinha();
        assertEquals("JOAO", campos.valorCampo_asString("NOME"));
        assertEquals(123.45, campos.valorCampo_asDouble("VALOR"), 1e-9);
        assertEquals(12.34, campos.valorCampo_asDouble("PRECO"), 1e-9);
        // The month is zero-based here: 0 stands for the January of "20230131143005".
        assertEquals(new SimpleCalendar(2023, 0, 31, 14, 30, 5).getTime(), campos.valorCampo_asDate("DATA"));
        assertEquals(202301, campos.valorCampo_asAAAAMM("DATA"));
        assertEquals("20230131143005", interp.getCampoByName("DATA").asString());
        // The CNPJ is returned in the usual dotted, slashed and dashed mask.
        assertEquals("11.222.333/0001-81", documento.asStringComMascara());
        assertEquals(CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC, documento.getTipoConteudo());
        assertEquals(1, ((CampoLinhaTCNumero) interp.getCampoByName("SEQ")).asLong());
        // asStringParaArqTXT gives the column text as read, not the scaled value.
        assertEquals("0012345", valor.asStringParaArqTXT());

        // separador decimal com vírgula no campo de ponto explícito, e a sequência continua
        interp.interpreta(linha("ANA", "0000100", "0001,50", "20230131143005", "11222333000181", "002", "ana@x.com"), null);
        // The second line has "0001,50", where the comma works as the decimal point (1.5), and
        // valor "0000100" with two implied decimals gives 1.0.
        assertEquals(1.5, interp.getCamposLinha().valorCampo_asDouble("PRECO"), 1e-9);
        assertEquals(1.0, valor.asDouble(), 1e-9);
    }

    @Test
    void campoInvalidoGeraErroComONomeDoCampo() {
        ErroInterpretacao erro = assertThrows(ErroInterpretacao.class, () -> interp.interpreta(
                linha("JOAO", "00A2345", "0012.34", "20230131143005", "11222333000181", "001", "a@b.com"), null));
        // A letter in columns 6-12 makes valor the cause. The error text holds its name and range,
        // and the field is flagged as failed.
        assertSame(valor, erro.getCampoCausador());
        assertTrue(erro.toString().contains("valor[6-12]"), erro.toString());
        assertTrue(valor.getFalhou());

        erro = assertThrows(ErroInterpretacao.class, () -> interp.interpreta(
                linha("JOAO", "0012345", "0012.34", "20230131143005", "11222333000182", "001", "a@b.com"), null));
        // A wrong CNPJ check digit (…182 instead of …181) is blamed on documento.
        assertSame(documento, erro.getCampoCausador());

        erro = assertThrows(ErroInterpretacao.class, () -> interp.interpreta(
                linha("JOAO", "0012345", "0012.34", "20230131143005", "11222333000181", "001", "a..b@c.com"), null));
        assertTrue(erro.toString().contains("EMail inválido"), erro.toString());
        erro = assertThrows(ErroInterpretacao.class, () -> interp.interpreta(
                linha("JOAO", "0012345", "0012.34", "20230131143005", "11222333000181", "002", "a@b@c.com"), null));
        assertEquals("EMAIL", erro.getCampoCausador().getNome());

        // sequência quebrada: esperava 003 (as linhas de e-mail passaram pelo campo)
        erro = assertThrows(ErroInterpretacao.class, () -> interp.interpreta(linhaBoa("005"), null));
        // Trace of the counter: valor and documento fail before column 48, so their lines use no
        // number. The two e-mail lines reach the sequence field with 001 and 002, so 003 is due
        // and 005 breaks the sequence.
        assertTrue(erro.toString().contains("Número seqüencial quebrado"), erro.toString());
    }

    @Test
    void podeFalharEValorOpcionalGeramAvisoOuNulo() throws Exception {
        // valor may now fail without an error: an invalid text becomes -1 and the line gets a
        // warning of medium severity.
        valor.setPodeFalhar(true, -1, AvisoInterpretacao.TipoSeveridade.SEV_MEDIA);
        // This all-zero text is registered as the null value of documento.
        documento.setOpcional(true, new String[] {"00000000000000"});

        // The line is accepted even though valor is invalid.
        assertTrue(interp.interpreta(
                linha("JOAO", "00A2345", "0012.34", "20230131143005", "00000000000000", "001", "a@b.com"), null));
        assertEquals(-1, valor.asDouble(), 1e-9);
        assertTrue(valor.getFalhou());
        assertNotNull(interp.getAviso());
        assertEquals(AvisoInterpretacao.TipoSeveridade.SEV_MEDIA.getGrau(), interp.getAviso().getSeveridade());
        assertTrue(documento.isValorNulo());
        // A null value reads back as an empty string.
        assertEquals("", documento.asString());
    }

    @Test
    void tamanhoDeLinhaConformeAAcao() throws Exception {
        String longa = linhaBoa("001") + "XYZ";
        // By default the 73-column line is refused, and the message gives both lengths.
        ErroInterpretacao erro = assertThrows(ErroInterpretacao.class, () -> interp.interpreta(longa, null));
        assertTrue(erro.getMessage().contains("Esperava-se uma linha com 70 caracteres, mas a mesma apresentou 73"));

        // Restarts the sequence so the next line may again carry "001".
        interp.getCamposLinha().zeraInicializadores();
        // With AVISO a wrong length is accepted, the fields are still read, and the warning is
        // grave.
        interp.setAcaoTamanhoLinhaErrado(TipoAcaoParaErro.AVISO);
        assertTrue(interp.interpreta(longa, null));
        assertEquals(AvisoInterpretacao.TipoSeveridade.SEV_GRAVE.getGrau(), interp.getAviso().getSeveridade());
        assertEquals("JOAO", interp.getCamposLinha().valorCampo_asString("NOME"));

        // With IGNORAR a wrong length raises neither error nor warning, and the counter continues
        // with 002.
        interp.setAcaoTamanhoLinhaErrado(TipoAcaoParaErro.IGNORAR);
        assertTrue(interp.interpreta(linhaBoa("002") + "XYZ", null));
        assertNull(interp.getAviso());

        // linha curta: o campo incompleto falha mesmo ignorando o tamanho
        assertThrows(ErroInterpretacao.class, () -> interp.interpreta(linhaBoa("003").substring(0, 60), null));
    }

    @Test
    void validaRecusaColunasSobrepostasOuOrfas() {
        // A 10-column field set checked on its own; valida looks at column coverage without
        // reading any line.
        CamposLinhaTextoContiguo campos = new CamposLinhaTextoContiguo(10);
        campos.add(new CampoLinhaTCAlfa("a", "A", 1, 5, 'l'));
        campos.add(new CampoLinhaTCAlfa("b", "B", 8, 10, 'l'));
        RuntimeException erro = assertThrows(RuntimeException.class, campos::valida);
        // Columns 6-7 are covered neither by a (1-5) nor by b (8-10).
        assertEquals("Colunas orfãs: 6-7 ; ", erro.getMessage());

        CampoLinhaTCAlfa c = new CampoLinhaTCAlfa("c", "C", 4, 7, 'l');
        campos.add(c);
        erro = assertThrows(RuntimeException.class, campos::valida);
        // c at 4-7 overlaps a at column 4, and the message opens with that overlap.
        assertTrue(erro.getMessage().startsWith("campo C sobrepôs posição 4"), erro.getMessage());

        // Moving c to 6-7 fills the gap exactly; its input format is set to two characters for its
        // two columns.
        c.setColIni(6);
        c.setFormatoEntrada("ll");
        campos.valida();
        assertTrue(campos.isValidada);

        // o interpretador valida antes de interpretar e para com um Error
        interp.getCamposLinha().setTamanhoRegistroCompleto(71);
        // With a 71-column record, column 71 is left uncovered. interpreta validates first and
        // throws an Error, not an ErroInterpretacao.
        assertThrows(Error.class, () -> interp.interpreta(linhaBoa("001"), null));
    }

    @Test
    void setValorGuardaOValorValido() throws Exception {
        CampoLinhaTCAlfa campo = new CampoLinhaTCAlfa("sigla", "SIGLA", 1, 5, 'l');
        // A new field is null until setValor gives it a value.
        assertTrue(campo.isValorNulo());
        campo.setValor("ABC  ");
        assertFalse(campo.isValorNulo());
        // Trailing spaces are dropped from the stored text.
        assertEquals("ABC", campo.asString());

        CampoLinhaTCAlfa digitos = new CampoLinhaTCAlfa("num", "NUM", 1, 3, '9');
        digitos.setPermitirFalhaSequencia(false);
        // With the '9' format and setPermitirFalhaSequencia(false), a letter makes setValor throw,
        // and the field keeps its null value.
        assertThrows(ErroInterpretacao.class, () -> digitos.setValor("1A3"));
        assertTrue(digitos.isValorNulo());
    }

    @Test
    void horaSemAnoNaoEhDataExtrema() throws Exception {
        CampoLinhaTCDataHora hora = new CampoLinhaTCDataHora("hora", "HORA", 1, 8, "hh:mm:ss");
        // Only hours, minutes and seconds are read; the test expects no warning and the same text
        // back.
        hora.setSeveridadeDataExtrema(null);
        assertTrue(hora.interpreta("13:45:10", null));
        assertNull(hora.getAviso());
        assertEquals("13:45:10", hora.asString());
    }

    @Test
    void mainDeCampoLinhaTCCPFCGCRodaAteOFim() {
        // The main of CampoLinhaTCCPFCGC is run with no arguments and must end without throwing.
        assertDoesNotThrow(() -> CampoLinhaTCCPFCGC.main(new String[0]));
    }
}

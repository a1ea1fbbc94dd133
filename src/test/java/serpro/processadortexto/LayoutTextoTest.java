/*
 * Tests LayoutTexto, which works as a state machine over lines. For each line a subclass elects
 * the record interpreter that recognises it and checks the transition from the previous state
 * (ultEstado); after chosen states it may hand lines to an inner layout. Here a lot layout accepts
 * H, then D lines, then T, and after a D it passes C lines to an inner complementos layout.
 * interpretaRetornandoErro returns null or the errors for one line, and
 * sinalizaFechamentoEncapsulamentoRetornandoErro checks the state at the end of input. State and
 * counters persist across calls, and a new header restarts the counters.
 */
package serpro.processadortexto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import serpro.processadortexto.ExcecaoInterpretacao.TipoExcecao;

/**
 * J2: um arquivo de vários registros interpretado por um LayoutTexto: cabeçalho (H), detalhes (D),
 * rodapé (T) e, depois de um detalhe, um layout interno de complementos (C).
 */
public class LayoutTextoTest {

    /**
     * Builds a 4-column record. Column 1 is the type letter that reconheceLinha matches by prefix,
     * and columns 2-4 hold a three-digit number, so "D0X2" fails on the number.
     */
    static InterpretadorLinhaTextoContiguo registro(String nome, final String tipo) {
        InterpretadorLinhaTextoContiguo interp = new InterpretadorLinhaTextoContiguo(nome) {
            @Override
            public boolean reconheceLinha(String linha, IStringsLookAhead lookAheadLines) {
                return linha.startsWith(tipo);
            }
        };
        interp.getCamposLinha().setTamanhoRegistroCompleto(4);
        interp.getCamposLinha().add(new CampoLinhaTCAlfa("tipo", "TIPO", 1, 1, 'L'));
        interp.getCamposLinha().add(new CampoLinhaTCNumero("número", "NUMERO", 2, 4, "999"));
        return interp;
    }

    /**
     * Inner layout holding only C records. reconheceInicioLayout is what lets the outer layout
     * enter it, and doProcessaLinha does nothing, so C lines are only interpreted and counted.
     */
    static class LayoutComplemento extends LayoutTexto {
        final InterpretadorLinhaTextoContiguo complemento = registro("complemento", "C");

        LayoutComplemento() {
            super("complementos");
            interpretadores.add(complemento);
        }

        @Override
        protected InterpretadorLinhaTexto doElegeInterpretador(String linha, IStringsLookAhead lookAheadLines) {
            // Any recognised record is accepted in any order; null means no record matched.
            return interpretadores.elegeReconhecedorLinha(linha, lookAheadLines);
        }

        @Override
        public boolean reconheceInicioLayout(String linha, IStringsLookAhead lookAheadLines) {
            return complemento.reconheceLinha(linha, lookAheadLines);
        }

        @Override
        protected boolean isEstadoInicial(InterpretadorLinhaTexto estado) {
            // No state here starts, ends or opens an inner layout.
            return false;
        }

        @Override
        protected boolean isEstadoFinal(InterpretadorLinhaTexto estado) {
            return false;
        }

        @Override
        protected boolean isEstadoPassivelEleicaoLayoutInterno(InterpretadorLinhaTexto estado) {
            return false;
        }

        @Override
        protected void doProcessaLinha(InterpretadorLinhaTexto interpretadorEleito, String linha, IStringsLookAhead lookAheadLines) {
        }
    }

    /**
     * Outer layout; linhasProcessadas counts the lines that reach doProcessaLinha.
     */
    static class LayoutLote extends LayoutTexto {
        final InterpretadorLinhaTextoContiguo cabecalho = registro("cabeçalho", "H");
        final InterpretadorLinhaTextoContiguo detalhe = registro("detalhe", "D");
        final InterpretadorLinhaTextoContiguo rodape = registro("rodapé", "T");
        final LayoutComplemento complementos = new LayoutComplemento();
        int linhasProcessadas = 0;

        LayoutLote() {
            super("lote");
            interpretadores.add(cabecalho);
            interpretadores.add(detalhe);
            interpretadores.add(rodape);
            // complementos can be entered only after a detalhe, as
            // isEstadoPassivelEleicaoLayoutInterno allows.
            adicionaLayoutInterno(complementos);
        }

        @Override
        protected InterpretadorLinhaTexto doElegeInterpretador(String linha, IStringsLookAhead lookAheadLines)
                throws ExcecaoInterpretacao {
            InterpretadorLinhaTexto eleito = interpretadores.elegeReconhecedorLinha(linha, lookAheadLines);
            if (eleito == null) {
                // Returning null leaves the unrecognised line to the base class, which reports it
                // as lost or as a wrong inner layout, as the tests show.
                return null;
            }
            // Allowed transitions: cabeçalho at the start (no previous state) or after rodapé, and
            // detalhe or rodapé only after cabeçalho or detalhe. So a detalhe followed by a
            // cabeçalho is refused.
            boolean valida = (eleito == cabecalho) ? (ultEstado == null || ultEstado == rodape)
                    : (ultEstado == cabecalho || ultEstado == detalhe);
            if (!valida) {
                // Structural error whose message names both states, as in "transição de detalhe
                // para cabeçalho não pode ocorrer".
                throw new ErroInterpretacao(montaMensagemDeTransicaoInvalida(ultEstado, eleito), TipoExcecao.ESTRUTURAL,
                        "transição inválida");
            }
            return eleito;
        }

        @Override
        public boolean reconheceInicioLayout(String linha, IStringsLookAhead lookAheadLines) {
            return false;
        }

        @Override
        protected boolean isEstadoInicial(InterpretadorLinhaTexto estado) {
            return estado == cabecalho;
        }

        @Override
        protected boolean isEstadoFinal(InterpretadorLinhaTexto estado) {
            return estado == rodape;
        }

        @Override
        protected boolean isEstadoPassivelEleicaoLayoutInterno(InterpretadorLinhaTexto estado) {
            return estado == detalhe;
        }

        @Override
        protected void doProcessaLinha(InterpretadorLinhaTexto interpretadorEleito, String linha, IStringsLookAhead lookAheadLines) {
            linhasProcessadas++;
            // Clearing the inner layout means a D line after C lines leaves complementos, so
            // getLayoutInternoAtual is null again.
            setLayoutInternoAtual(null);
        }

        @Override
        public void doSinalizaFechamentoEncapsulamento() throws ExcecaoInterpretacao {
            // The base check runs first, and the missing-footer error is raised only if it passes.
            // The error reaches callers with the layout name in front ("lote -> lote sem rodapé").
            super.doSinalizaFechamentoEncapsulamento();
            if (ultEstado != rodape) {
                throw new ErroInterpretacao("lote sem rodapé", TipoExcecao.ESTRUTURAL, "lote sem rodapé");
            }
        }
    }

    private LayoutLote lote;

    @BeforeEach
    void novoLote() {
        lote = new LayoutLote();
    }

    /** O único erro da lista devolvida por interpretaRetornandoErro ou pelo fechamento. */
    public static ExcecaoInterpretacao unicoErro(List<ExcecaoInterpretacao> erros) {
        // Fails the test unless exactly one error was returned; the ReceitaNet layout tests use it
        // too.
        assertNotNull(erros);
        assertEquals(1, erros.size());
        return erros.get(0);
    }

    @Test
    void interpretaOLoteComTransicoesLayoutInternoEFechamento() {
        // null means the line was accepted with no error.
        assertNull(lote.interpretaRetornandoErro("H001", null));

        // X matches no record and no inner layout is active, so the line is reported as lost.
        ExcecaoInterpretacao perdida = unicoErro(lote.interpretaRetornandoErro("X001", null));
        assertEquals(TipoExcecao.LINHA_PERDIDA, perdida.getTipo());
        assertTrue(perdida.getMessage().startsWith("lote -> Linha ignorada"), perdida.getMessage());

        assertNull(lote.interpretaRetornandoErro("D001", null));
        // After D001 the C lines go to complementos, which becomes both the current and the last
        // triggered layout.
        assertNull(lote.interpretaRetornandoErro("C001", null));
        assertNull(lote.interpretaRetornandoErro("C002", null));
        assertSame(lote.complementos, lote.getLayoutInternoAtual());
        assertEquals(2, lote.complementos.getQtdLinhasInterpretadas());
        assertSame(lote.complementos, lote.getUltimoLayoutAcionado());
        // D002 is handled by the lot itself, whose doProcessaLinha clears the inner layout.
        assertNull(lote.interpretaRetornandoErro("D002", null));
        assertNull(lote.getLayoutInternoAtual());

        // The cause of this error is the NUMERO field of detalhe, named with its columns.
        ExcecaoInterpretacao campo = unicoErro(lote.interpretaRetornandoErro("D0X2", null));
        assertSame(lote.detalhe.getCampoByName("NUMERO"), campo.getCampoCausador());
        assertTrue(campo.getMessage().contains("número[2-4]"), campo.getMessage());

        ExcecaoInterpretacao transicao = unicoErro(lote.interpretaRetornandoErro("H002", null));
        assertTrue(transicao.getMessage().contains("transição de detalhe para cabeçalho não pode ocorrer"),
                transicao.getMessage());
        // The errors so far are X001, D0X2 and H002.
        assertEquals(3, lote.getQtdErros());

        assertNull(lote.interpretaRetornandoErro("T001", null));
        // The lot processed H001, D001, D002 and T001; refused lines and C lines are not counted.
        assertEquals(4, lote.linhasProcessadas);
        assertNull(lote.sinalizaFechamentoEncapsulamentoRetornandoErro());

        // novo lote: o cabeçalho zera os contadores
        assertNull(lote.interpretaRetornandoErro("H003", null));
        // After a rodapé, the new header restarts the error and line counters.
        assertEquals(0, lote.getQtdErros());
        assertEquals(1, lote.getQtdLinhasInterpretadas());
        // Closing with cabeçalho as the last state raises the missing-footer error.
        ExcecaoInterpretacao semRodape = unicoErro(lote.sinalizaFechamentoEncapsulamentoRetornandoErro());
        assertEquals("lote -> lote sem rodapé", semRodape.getMessage());
    }

    @Test
    void linhaForaDoLayoutInternoNaoReconhecida() {
        lote.interpretaRetornandoErro("H001", null);
        lote.interpretaRetornandoErro("D001", null);
        ExcecaoInterpretacao erro = unicoErro(lote.interpretaRetornandoErro("X001", null));
        // After a detalhe an unknown line is blamed on the inner layout (VERSAO_INTERNA_ERRADA)
        // instead of being reported as lost, and the layout marks its inner layout as having
        // problems.
        assertEquals(TipoExcecao.VERSAO_INTERNA_ERRADA, erro.getTipo());
        assertTrue(lote.isLayoutInternoComProblemas());
        assertEquals(1, lote.getQtdErros());
    }

    @Test
    void linhaEmBrancoConformeAAcao() {
        lote.interpretaRetornandoErro("H001", null);

        // By default a blank line is an error of type LINHA_BRANCO.
        assertEquals(TipoExcecao.LINHA_BRANCO, unicoErro(lote.interpretaRetornandoErro("    ", null)).getTipo());

        lote.setTipoAcaoLinhaEmBranco(LayoutTexto.TipoAcaoLinhaEmBranco.AVISO);
        // With AVISO there is no error, and the blank line is left as a warning.
        assertNull(lote.interpretaRetornandoErro("    ", null));
        assertEquals(TipoExcecao.LINHA_BRANCO, lote.getAviso().getTipo());

        lote.setTipoAcaoLinhaEmBranco(LayoutTexto.TipoAcaoLinhaEmBranco.IGNORAR);
        // With IGNORAR even an empty string gives neither error nor warning. The line count is
        // still 1 (the header alone), so none of the blank lines so far was counted.
        assertNull(lote.interpretaRetornandoErro("", null));
        assertNull(lote.getAviso());
        assertEquals(1, lote.getQtdLinhasInterpretadas());

        lote.setTipoAcaoLinhaEmBranco(LayoutTexto.TipoAcaoLinhaEmBranco.PROCESSAR);
        // With PROCESSAR the blank line is handled like any other, matches no record and is
        // reported as ignored. Together with the first blank line that makes 2 errors.
        ExcecaoInterpretacao erro = unicoErro(lote.interpretaRetornandoErro("    ", null));
        assertEquals(TipoExcecao.LINHA_BRANCO, erro.getTipo());
        assertTrue(erro.getMessage().contains("Linha (em branco) ignorada"), erro.getMessage());
        assertEquals(2, lote.getQtdErros());
    }
}

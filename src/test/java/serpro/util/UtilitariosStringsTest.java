/*
 * Checks UtilitariosStrings helpers for padding and truncation, accent removal, CPF and CNPJ masks
 * and word counting, plus the ways ListaDupla adds pairs.
 */
package serpro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import serpro.util.UtilitariosStrings.TipoAbordagemString;

/**
 * J11: utilitários de strings e ListaDupla.
 */
class UtilitariosStringsTest {

    @Test
    void fixaTamanhoNosDoisLados() {
        // The marker counts toward the size: 2 kept characters plus "..." give 5; with ESQUERDA
        // the right end is kept instead.
        assertEquals("ab...", UtilitariosStrings.fixaTamanho("abcdefgh", 5, "..."));
        assertEquals("...gh", UtilitariosStrings.fixaTamanho("abcdefgh", 5, ' ', TipoAbordagemString.ESQUERDA, "..."));
        // By default short text is padded with spaces on the right; with '0' and ESQUERDA the
        // padding goes on the left.
        assertEquals("ab   ", UtilitariosStrings.fixaTamanho("ab", 5));
        assertEquals("00012", UtilitariosStrings.fixaTamanho("12", 5, '0', TipoAbordagemString.ESQUERDA));
        // A null input is padded entirely with the fill character.
        assertEquals("xxx", UtilitariosStrings.fixaTamanho(null, 3, 'x', TipoAbordagemString.DIREITA));
    }

    @Test
    void removeAcentosEMascaras() {
        // The diaeresis in "pingüim" is removed as well as the acute accent, tilde and cedilla.
        assertEquals("Acao Sao Joao cafe pinguim", UtilitariosStrings.removeAcentos("Ação São João café pingüim"));
        assertEquals("123.456.789-01", UtilitariosStrings.formataCPF("12345678901"));
        assertEquals("11.222.333/4444-55", UtilitariosStrings.formataCNPJ("11222333444455"));
        // An already masked CNPJ and a too-short value are returned as given.
        assertEquals("11.222.333/4444-55", UtilitariosStrings.formataCNPJ("11.222.333/4444-55"));
        assertEquals("123", UtilitariosStrings.formataCNPJ("123"));
    }

    @Test
    void contaPalavras() {
        // Runs of spaces and tabs, and leading or trailing blanks, do not produce extra words;
        // null gives 0.
        assertEquals(3, UtilitariosStrings.ContaPalavras("  um dois\ttres "));
        assertEquals(0, UtilitariosStrings.ContaPalavras(null));
        assertEquals(2, UtilitariosStrings.ContaPalavras("a,b", ","));
        // A trailing or leading separator does not count as an empty word, and a text with no
        // separator counts as one word.
        assertEquals(2, UtilitariosStrings.ContaPalavras("a,b,", ","));
        assertEquals(1, UtilitariosStrings.ContaPalavras(",a", ","));
        assertEquals(1, UtilitariosStrings.ContaPalavras("abc", ","));
        assertEquals(2, UtilitariosStrings.ContaPalavras("nome@dominio", "@"));
    }

    @Test
    void listaDuplaNasFormasDeAdd() {
        ListaDupla<String, Integer> lista = new ListaDupla<String, Integer>();
        lista.add("a", 1);
        // add_2 and addAllElemento1 fill only the first element of each pair, leaving the second
        // null.
        lista.add_2("b");
        lista.addAllElemento1(Arrays.asList("c"));
        Integer fixo = 9;
        // Every pair built by addAll shares the same second-element instance, which the assertSame
        // checks below confirm.
        lista.addAll(Arrays.asList("d", "e"), fixo);

        assertEquals(5, lista.size());
        assertEquals("a", lista.get(0).o1);
        assertEquals(1, lista.get(0).o2);
        assertNull(lista.get(1).o2);
        assertEquals("c", lista.get(2).o1);
        assertNull(lista.get(2).o2);
        assertEquals("e", lista.get(4).o1);
        assertSame(fixo, lista.get(3).o2);
        assertSame(fixo, lista.get(4).o2);
    }
}

package serpro.processadortexto;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.regex.Pattern;

import serpro.util.UtilitariosStrings;
import serpro.util.sgbd.FuncoesSGBD;
import serpro.util.sgbd.TabelaSGBD;

/**
 * Representa um campo de um {@link LinhaTexto} {@link CampoLinhaTextoContiguo contíguo} composto por caracteres imprimíveis "comuns" (por padrão, do tipo 'caracteres imprimíveis da a. até a z. (maiúsculas ou minúsculas)', exceto acentuação)
 */
public class CampoLinhaTCAlfa extends CampoLinhaTextoContiguo {
    /** Caracteres especiais considerados válidos sempre, independente do formato (para não forçar o tipo de codificação de caracteres do arquivo texto)*/
    public static final String CARACTERES_ESPECIAIS_EXTRAS = "\u00b4\u00ba\u00aa\u00a7\u00b2\u00b3|";

    /** Este indicador significa "use o valor original do campo na {@link #extraiCampo(String) interpretação}" quando da exceção {@link #doInterpretaCampo(String, String) interpretação}. Habilita-se isso chamando {@link #setPodeFalhar(boolean, AvisoInterpretacao.TipoSeveridade) setPodeFalhar(true, severidade)}*/
    private static final String STR_INDICADOR_USAR_VALOR_ORIGINAL_NA_FALHA = "@@@CONTEUDO_ORIGINAL@@@";

    /**
     * Máscara de formatação a ser aplicada com "L" para letras a-z; "X" para letras acentuadas; "l" para letras a-z simples ou acentuadas; "9" para dígitos 0-9; "0" para 0-9 ou espaço; "n" para dígito 0; "N" para 9; " " para espaço
     * O comprimento da máscara deve ser igual ao comprimento em caracteres do campo nesta posição da linha texto (isto é, {@link #colFim - colIni + 1})
     * @see #setFormatoEntrada(String)
     */
    protected char[] formatoEntrada;

    /** Valor interpretado*/
    protected String valor = null;

    /**
     * Valor interpretado emcaso de falha do{@link #podeFalhar}
     * @see #setPodeFalhar(boolean, String, serpro.processadortexto.AvisoInterpretacao.TipoSeveridade)
     */
    protected String valorAoFalhar;

    /**
     * Atualiza o valor atual do campo a partir de uma String "crua", validando pela máscara #formatoEntrada
     * @param valor String do valor do campo (deve ter a máscara #formatoEntrada)
     * @throws ExcecaoInterpretacao se não obedecer à máscara ou aos demais teste do {@link ComponenteLinha}
     */
    public void setValor(String valor) throws ExcecaoInterpretacao {
        // Passes an empty line, which doInterpretaCampo does not read. This validates the content
        // alone and bypasses extraiCampo and its fallback value; once valid, the field holds it.
        doInterpretaCampo("", valor);
        valorNulo = false;
    }

    /**
     * @param nomeAmigavel Nome "amigável" para usar na apresentação de erros. Se nulo, apresenta somente o {@link #nome}
     * @param nome Nome de "identificação" do campo, para usar como nome de variável, nome de tag XML etc. Se nulo, usa o nome da classe concatenado com o índice no array de campos se estiver dentro de um {@link LinhaTexto}
     * @param colIni Coluna de início do campo em uma linha texto. Começa em 1.
     * @param colFim Coluna final do campo em uma linha texto.
     * @param formatoEntrada Máscara de formatação a ser aplicada com "L" para letras a-z; "X" para letras acentuadas; "l" para letras a-z simples ou acentuadas; "9" para dígitos 0-9; "N" para 9; " " para espaço
     * O comprimento da máscara deve ser igual ao comprimento em caracteres do campo nesta posição da linha texto (isto é, {@link #colFim - colIni + 1})
     */
    public CampoLinhaTCAlfa(String nomeAmigavel, String nome, int colIni, int colFim, String formatoEntrada) {
        // super must run first because setFormatoEntrada checks the mask length against colIni and
        // colFim.
        super(nomeAmigavel, nome, colIni, colFim);
        setFormatoEntrada(formatoEntrada);
    }

    // Atributos

    /**
     * Caractere a ser substituto quando ocorrer um caractere inválido e {@link #permitirFalhaSequencia} for <code>true</code>. Por padrão, o ponto de interrogação (?)
     */
    private char caractereParaSubstituirFalhaSequencia = '?';

    /**
     * Caractere a ser substituto na falha de sequência do campo alfa de {@link #caractereParaSubstituirFalhaSequencia}, por padrão, o ponto de interrogação (?)
     * @see #setCaractereParaSubstituirFalhaSequencia(char)
     */
    public char getCaractereParaSubstituirFalhaSequencia() {
        return caractereParaSubstituirFalhaSequencia;
    }

    /**
     * Define o caractere a ser substituto na falha de sequência do campo alfa de {@link #caractereParaSubstituirFalhaSequencia}, por padrão, o ponto de interrogação (?)
     * @see #getCaractereParaSubstituirFalhaSequencia()
     */
    public void setCaractereParaSubstituirFalhaSequencia(char caractereParaSubstituirFalhaSequencia) {
        this.caractereParaSubstituirFalhaSequencia = caractereParaSubstituirFalhaSequencia;
    }

    /** Se o conteúdo for inválido, cria um aviso em {@link #avisosInterpretacao} e substitui o caractere por {@link #caractereParaSubstituirFalhaSequencia} ao invés de disparar uma exceção do tipo {@link TipoExcecao#CONTEUDO_CAMPO}*/
    private boolean permitirFalhaSequencia = true;

    /**
     * Se o conteúdo for inválido, cria um {@link AvisoInterpretacao} em {@link #devolveAvisosInterpretacao() avisos de interpretação} e substitui o caractere por {@link #caractereParaSubstituirFalhaSequencia} ao invés de disparar uma exceção do tipo {@link TipoExcecao#CONTEUDO_CAMPO}
     * @return Se o conteúdo for inválido, cria um aviso em {@link #avisosInterpretacao} e substitui o caractere por {@link #caractereParaSubstituirFalhaSequencia} ao invés de disparar uma exceção do tipo {@link TipoExcecao#CONTEUDO_CAMPO}
     * @see #setPermitirFalhaSequencia(boolean)
     */
    public boolean isPermitirFalhaSequencia() {
        return permitirFalhaSequencia;
    }

    /**
     * Se o conteúdo for inválido, cria um {@link AvisoInterpretacao} em {@link #devolveAvisosInterpretacao() avisos de interpretação} e substitui o caractere por {@link #caractereParaSubstituirFalhaSequencia caractereParaSubstituirFalhaSequencia} ao invés de disparar uma exceção do tipo {@link TipoExcecao#CONTEUDO_CAMPO}
     * @param permitirFalhaSequencia <code>true</code> para ativar falha parcial na interpretação. Por padrão, <code>true</code>.
     * @see #isPermitirFalhaSequencia()
     */
    public void setPermitirFalhaSequencia(boolean permitirFalhaSequencia) {
        this.permitirFalhaSequencia = permitirFalhaSequencia;
    }

    /**
     * Informa se houve falha de sequência na última interpretação
     * @return <code>true</code> em caso da última {@link #doInterpretaCampo(String, String) interpretação} de {@link #valor} não deu certo por causa de uma sequência inválida do conteúdo
     */
    public boolean getHouveFalhaSequenciaUltInterpretacao() {
        return houveFalhaSequenciaUltInterpretacao;
    }

    /**
     * Informa se houve falha de sequência na última interpretação
     */
    private boolean houveFalhaSequenciaUltInterpretacao = false;

    /**
     * @param nomeAmigavel Nome "amigável" para usar na apresentação de erros. Se nulo, apresenta somente o {@link #nome}
     * @param nome Nome de "identificação" do campo, para usar como nome de variável, nome de tag XML etc. Se nulo, usa o nome da classe concatenado com o índice no array de campos se estiver dentro de um {@link LinhaTexto}
     * @param colIni Coluna de início do campo em uma linha texto. Começa em 1.
     * @param colFim Coluna final do campo em uma linha texto.
     * @param formatoEntradaSimplificado Caractere único para usar como formato, dado que a máscara de formatação equivalente tem este mesmo caractere em quantidade igual ao comprimento em caracteres do campo nesta posição da linha texto, isto é, {@link #colFim - colIni + 1}
     * @see #setFormatoEntrada(String)
     */
    public CampoLinhaTCAlfa(String nomeAmigavel, String nome, int colIni, int colFim, char formatoEntradaSimplificado) {
        super(nomeAmigavel, nome, colIni, colFim);
        // Relies on super having set colIni and colFim. For example, colIni 5, colFim 12 and 'X'
        // give the mask "XXXXXXXX" (8 characters).
        char[] sbuf = new char[this.colFim - this.colIni + 1];
        Arrays.fill(sbuf, formatoEntradaSimplificado);
        setFormatoEntrada(new String(sbuf));
    }

    /** {@inheritDoc}*/
    public void setPodeFalhar(boolean b, String valorAoFalhar, AvisoInterpretacao.TipoSeveridade severidadeAvisoGerado) {
        super.setPodeFalhar(b, severidadeAvisoGerado);
        // Assigned after the super call, so the value given here is the one kept, never the
        // marker. A null here leaves valor null after a failed extraction.
        this.valorAoFalhar = valorAoFalhar;
    }

    /**
     * {@inheritDoc}
     * Se <code>podeFalhar</code>, {@link #valorAoFalhar} passa a ser {@link #STR_INDICADOR_USAR_VALOR_ORIGINAL_NA_FALHA}, que significa "use o valor original do campo na interpretação"
     */
    @Override
    public void setPodeFalhar(boolean podeFalhar, AvisoInterpretacao.TipoSeveridade severidadeAvisoGerado) {
        super.setPodeFalhar(podeFalhar, severidadeAvisoGerado);
        // The marker is set only when enabling. Disabling leaves the previous valorAoFalhar,
        // marker included, in place.
        if (podeFalhar) {
            valorAoFalhar = STR_INDICADOR_USAR_VALOR_ORIGINAL_NA_FALHA;
        }
    }

    /**
     * String com caracteres considerados inválidos na interpretação, com base em comparação no método {@link String#indexOf(String)}
     */
    private String caracteresExtrasConsideradosInvalidos = "";

    /**
     * Define a String com caracteres considerados inválidos na interpretação, independente da máscara em {@link #formatoEntrada}, para usar em verificação pelo método {@link String#indexOf(String)}
     * @param caracteresExtrasConsideradosInvalidos String com caracteres considerados inválidos na interpretação, independente da máscara em {@link #formatoEntrada}, para usar em verificação pelo método {@link String#indexOf(String)}
     * @see #getCaracteresExtrasConsideradosInvalidos()
     */
    public void setCaracteresExtrasConsideradosInvalidos(String caracteresExtrasConsideradosInvalidos) {
        this.caracteresExtrasConsideradosInvalidos = caracteresExtrasConsideradosInvalidos;
    }

    /**
     * String com caracteres considerados inválidos na interpretação, independente da máscara em {@link #formatoEntrada}
     * @return  caracteresExtrasConsideradosInvalidos String com caracteres considerados inválidos na interpretação, independente da máscara em {@link #formatoEntrada}
     * @see #setCaracteresExtrasConsideradosInvalidos(String)
     */
    public String getCaracteresExtrasConsideradosInvalidos() {
        return caracteresExtrasConsideradosInvalidos;
    }

    /**
     * Caracteres extras considerados válidos na interpretação, independente da máscara em {@link #formatoEntrada}, para usar em verificação pelo método {@link String#indexOf(String)}.
     * Por padrão, é {@link #CARACTERES_ESPECIAIS_EXTRAS}
     */
    private String caracteresExtrasConsideradosValidos = CARACTERES_ESPECIAIS_EXTRAS;

    /**
     * Define caracteres extras Caracteres Extras considerados válidos na interpretação, independente da máscara em {@link #formatoEntrada}, para usar em verificação pelo método {@link String#indexOf(String)}.
     * Por padrão, é {@link #CARACTERES_ESPECIAIS_EXTRAS}
     * @param caracteresExtrasConsideradosValidos Caracteres extras Caracteres Extras considerados válidos na interpretação, independente da máscara em {@link #formatoEntrada}, para usar em verificação pelo método {@link String#indexOf(String)}.
     * @see #CARACTERES_ESPECIAIS_EXTRAS
     */
    public void setCaracteresExtrasConsideradosValidos(String caracteresExtrasConsideradosValidos) {
        this.caracteresExtrasConsideradosValidos = caracteresExtrasConsideradosValidos;
    }

    /**
     * Caracteres Extras considerados válidos na interpretação, independente da máscara em {@link #formatoEntrada}, para usar em verificação pelo método {@link String#indexOf(String)}.
     * Por padrão, é {@link #CARACTERES_ESPECIAIS_EXTRAS}
     * @see #CARACTERES_ESPECIAIS_EXTRAS
     * @see #setCaracteresExtrasConsideradosValidos(String)
     */
    public String getCaracteresExtrasConsideradosValidos() {
        return caracteresExtrasConsideradosValidos;
    }

    /**
     * Se o valor do campo deve sair em maiúsculo, no conteúdo interno e que sai na asString(), mesmo que o campo esteja em minúsculo no conteúdo original da linha
     * @see #isColocarValorMaiusculo()
     */
    private boolean colocarValorMaiusculo = false;

    /**
     * Se o valor do campo deve sair em maiúsculo, no conteúdo interno e que sai na asString(), mesmo que o campo esteja em minúsculo no conteúdo original da linha
     * @return <code>true</code> se o valor do campo deve sair em maiúsculo
     * @see #setColocarValorMaiusculo(boolean)
     */
    public boolean isColocarValorMaiusculo() {
        return colocarValorMaiusculo;
    }

    /**
     * Define que o valor do campo deve sair em maiúsculo, no conteúdo interno e que sai na asString(), mesmo que o campo esteja em minúsculo no conteúdo original da linha
     * @see #isColocarValorMaiusculo()
     * @param colocarValorMaiusculo <code>true</code> se o valor do campo deve sair em maiúsculo, no conteúdo interno e que sai na asString(), mesmo que o campo esteja em minúsculo no conteúdo original da linha
     */
    public void setColocarValorMaiusculo(boolean colocarValorMaiusculo) {
        this.colocarValorMaiusculo = colocarValorMaiusculo;
        // Applied to the current valor at once. Turning the flag off later does not restore the
        // original case.
        if (colocarValorMaiusculo && valor != null) {
            valor = valor.toUpperCase();
        }
    }

    /**
     * Se deve "tirar" os espaços à direita do valor
     * @see #isTirarEspacosDireita()
     */
    private boolean tirarEspacosDireita = true;

    /**
     * Se deve "tirar" os espaços à direita do valor
     * @return <code>true</code> se deve "tirar" os espaços à direita do valor
     * @see #setTirarEspacosDireita(boolean)
     */
    public boolean isTirarEspacosDireita() {
        return tirarEspacosDireita;
    }

    /**
     * Informa que o valor do campo deve ser "cortado" dos espaços à direita
     * @see #isTirarEspacosDireita()
     * @param tirarEspacosDireita <code>true</code> se deve "tirar" os espaços à direita do valor
     */
    public void setTirarEspacosDireita(boolean tirarEspacosDireita) {
        this.tirarEspacosDireita = tirarEspacosDireita;
        // Trimmed at once. Turning the flag off later does not restore the removed spaces.
        if (tirarEspacosDireita && valor != null) {
            valor = UtilitariosStrings.rTrim(valor);
        }
    }

    /**
     * Devolve a máscara de formatação a ser aplicada com "L" para letras maiúsculas e minúsculas, conforme a codificação de caracteres (encoding) utilizada}; "l" para letras simples (sem acento grave, etc.; "X" para letras em qualquer formato que não seja controle; "9" para dígitos 0-9; "N" para 9; "n" para 0; " " para espaço
     * @return máscara de formatação a ser aplicada, com "L" para letras maiúsculas e minúsculas, conforme a codificação de caracteres (encoding) utilizada}; "l" para letras simples (sem acento grave, etc.; "X" para letras em qualquer formato que não seja controle; "9" para dígitos 0-9; "N" para 9; "n" para 0; " " para espaço
     * @see #setFormatoEntrada(String)
     */
    public String getFormatoEntrada() {
        // Builds a new String from the array, so the caller cannot change the mask through the
        // result.
        return new String(formatoEntrada);
    }

    /**
     * @param fEntrada  Máscara de formatação a ser aplicada com "L" para letras a-z; "X" para letras acentuadas; "l" para letras a-z simples ou acentuadas; "9" para dígitos 0-9; "0" para 0-9 ou espaço; "n" para dígito 0; "N" para 9; " " para espaço
     * O comprimento da máscara deve ser igual ao comprimento em caracteres do campo nesta posição da linha texto (isto é, {@link #colFim - colIni + 1})
     * @throws RuntimeException se a máscara usar caracteres diferentes daqueles especificados
     * @see #getFormatoEntrada()
     */
    public void setFormatoEntrada(String fEntrada) {
        // The '+' rejects an empty mask.
        if (!Pattern.matches("[LlXx90Nn ]+", fEntrada)) {
            throw new RuntimeException("formatoEntrada \"" + fEntrada + "\" n\u00e3o \u00e9 um formato v\u00e1lido");
        }
        // For example, colIni 1 and colFim 3 require a 3-character mask such as "L9 ".
        if (fEntrada.length() != colFim - colIni + 1) {
            throw new RuntimeException("formatoEntrada \"" + fEntrada + "\" deve ter " + (colFim - colIni + 1) + " caracteres (conforme ColIni e ColFim especificados)");
        }
        formatoEntrada = fEntrada.toCharArray();
    }

    /**
     * Extrai o campo, durante o parsing da linha em campos
     * Se indicador puder falhar ({@link #setPodeFalhar(boolean, String, serpro.processadortexto.AvisoInterpretacao.TipoSeveridade)}), {@link #valor} fica sendo {@link #valorAoFalhar} antes de ser interpretado
     * @param linha Linha inteira, para interpretar este campo dentro do contexto da linha inteira
     * @return resultado da extração do campo
     * @throws serpro.processadortexto.ExcecaoInterpretacao
     */
    @Override
    protected String extraiCampo(String linha) throws ExcecaoInterpretacao {
        // valor gets the fallback before parsing so that, if super.extraiCampo throws before
        // doInterpretaCampo assigns valor, the field keeps valorAoFalhar. When valorAoFalhar is
        // the marker, the marker text itself sits in valor until the catch below replaces it.
        if (podeFalhar) {
            valor = colocarValorMaiusculo ? (valorAoFalhar == null ? null : valorAoFalhar.toUpperCase()) : valorAoFalhar;
        }
        else {
            valor = ""; // pode ficar string vazia se o campo não for interpretado
        }
        try {
            return super.extraiCampo(linha);
        }
        catch (ExcecaoInterpretacao e) {
            // The test is on valorAoFalhar alone, not on podeFalhar. Since setPodeFalhar(false,
            // ...) does not clear the marker, the raw text is still used here. This also
            // overwrites any substituted content doInterpretaCampo left in valor.
            if (valorAoFalhar != null && valorAoFalhar.equals(STR_INDICADOR_USAR_VALOR_ORIGINAL_NA_FALHA)) {
                try {
                    // Raw columns, neither uppercased nor trimmed. A line shorter than colFim is
                    // cut at its end: colIni 5, colFim 10 and a 7-character line give columns 5 to
                    // 7. A line shorter than colIni - 1 characters makes substring throw, which
                    // leaves "".
                    valor = linha.substring(colIni - 1, Math.min(colFim, linha.length()));
                }
                catch (Exception e2) {
                    valor = "";
                }
            }
            // The exception always propagates; only valor is adjusted.
            throw e;
        }
    }

    /**
     * Interpreta o campo na linha
     * @param linha A linha eventualmente é {@link #extraiCampo(java.lang.String) interpretado} do conteúdo JUNTO O CAMPO ANTERIOR, podendo ser útil em em situações específicas e "fora do padrão" (considerar que seja inválido no padrão da linha texto)
     * @param conteudoCampo Conteúdo a interpretar
     * @throws ExcecaoInterpretacao
     */
    @Override
    public void doInterpretaCampo(String linha, String conteudoCampo) throws ExcecaoInterpretacao {
        char[] chrLinha = conteudoCampo.toCharArray();
        boolean erro = false;
        // Reset on every call, so the flag reflects only the latest interpretation, including one
        // made through setValor.
        houveFalhaSequenciaUltInterpretacao = false;
        StringBuffer seqInvalidas = null;
        // Only the first formatoEntrada.length characters are checked, so conteudoCampo must be at
        // least that long. Characters past the mask are not validated but still end up in valor.
        for (int i = 0; i < formatoEntrada.length; i++) {
            // Extra valid characters pass at any mask position, even one marked '9' or ' '. The
            // extra invalid list is checked afterwards, so a character present in both lists
            // counts as invalid.
            if (caracteresExtrasConsideradosValidos.indexOf(chrLinha[i]) >= 0) {
                erro = false;
            }
            else {
                switch (formatoEntrada[i]) {
                case 'L': // Somente Letras.
                    // Any printable ASCII character from '!' to '~' passes, digits and punctuation
                    // included, so a '5' passes an 'L' position. Only characters outside that
                    // range go to isLetter.
                    erro = chrLinha[i] < '!' || chrLinha[i] > '~'; // sem acentos ou outros, que podem depender da codificação de caracteres. Em ANSI: a-z A-Z
                    if (erro) {
                        erro = !UtilitariosStrings.isLetter(chrLinha[i]);
                    }
                    break;
                case 'l': // Somente Letras.
                    // Same as 'L', but the range starts at space, so space also passes.
                    erro = chrLinha[i] < ' ' || chrLinha[i] > '~'; // como 'L', mas aceitando espaço
                    if (erro) {
                        erro = !UtilitariosStrings.isLetter(chrLinha[i]);
                    }
                    break;
                case 'X': // Somente Letras.
                    // The range goes up to U+00FF instead of '~'. Outside it, isLetter decides.
                    erro = chrLinha[i] < '!' || chrLinha[i] > 'ÿ';
                    if (erro) {
                        erro = !UtilitariosStrings.isLetter(chrLinha[i]);
                    }
                    break;
                case 'x': // Somente Letras.
                    // As 'X', but space also passes. The mask pattern accepts this lowercase 'x'
                    // too.
                    erro = chrLinha[i] < ' ' || chrLinha[i] > 'ÿ';
                    if (erro) {
                        erro = !UtilitariosStrings.isLetter(chrLinha[i]);
                    }
                    break;
                case '9': // Somente Dígitos
                    erro = chrLinha[i] < '0' || chrLinha[i] > '9';
                    break;
                case 'N': // Somente Dígitos
                    erro = chrLinha[i] != '9';
                    break;
                case 'n': // Somente Dígitos
                    erro = chrLinha[i] != '0';
                    break;
                case '0': // Somente Dígitos
                    // Accepts a digit or a space.
                    erro = chrLinha[i] != ' ' && (chrLinha[i] < '0' || chrLinha[i] > '9');
                    break;
                case ' ': // Somente espaços.
                    erro = chrLinha[i] != ' ';
                    break;
                }
            }

            if (!erro && caracteresExtrasConsideradosInvalidos.indexOf(chrLinha[i]) >= 0) {
                erro = true;
            }

            if (erro) {
                chrLinha[i] = caractereParaSubstituirFalhaSequencia;
                houveFalhaSequenciaUltInterpretacao = true;
                // adiciona posição nas sequências inválidas:
                (seqInvalidas == null ? (seqInvalidas = new StringBuffer()) : seqInvalidas).append((i + 1)).append(',');
            }
        }

        if (seqInvalidas == null) {
            // Uppercasing happens here and in the finally below, so it applies to both valid and
            // substituted content.
            valor = colocarValorMaiusculo ? conteudoCampo.toUpperCase() : conteudoCampo;
        }
        else { // tratamento da falha de seqüência
            // Drops the trailing comma, so "2,4," becomes "2,4" in the message.
            seqInvalidas.deleteCharAt(seqInvalidas.length() - 1);
            String msgErro = "Seq\u00fc\u00eancia(s) inv\u00e1lida(s) nas posi\u00e7\u00f5es[" + seqInvalidas + "] em [" + conteudoCampo + ']';
            try {
                // With permitirFalhaSequencia false the error is thrown and no warning is added.
                // Otherwise only a warning is recorded and the substituted value is kept.
                if (!permitirFalhaSequencia) {
                    throw new ErroInterpretacao(msgErro, ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO, "seq\u00fc\u00eancia inv\u00e1lida em campo Alfanum\u00e9rico", this);
                }
                adicionaAviso(new AvisoInterpretacao(msgErro, "seq\u00fc\u00eancia inv\u00e1lida em campo Alfanum\u00e9rico", this));
            }
            finally {
                // Runs in finally so that valor holds the content with every invalid position
                // replaced even when ErroInterpretacao is thrown. In that case the rTrim below is
                // skipped, so trailing spaces stay.
                valor = colocarValorMaiusculo ? new String(chrLinha).toUpperCase() : new String(chrLinha);
            }
        }
        if (tirarEspacosDireita) {
            valor = UtilitariosStrings.rTrim(valor);
        }
    }

    /**
     * Retorna o string representando o valor do campo
     * @return string representando o valor do campo
     */
    @Override
    public String asString() {
        // valorNulo takes precedence over whatever valor holds.
        return valorNulo ? "" : valor;
    }

    /**
     * Retorna o string representando o valor do campo a ser colocado em linha de arquivo texto.
     * Implementação de {@link ComponenteLinha#asStringParaArqTXT() }
     * @return string representando o valor do campo
     */
    @Override
    public String asStringParaArqTXT() {
        return asString();
    }

    /**
     * Retorna o string representando o valor do campo de maneira apropriada para comando SQL
     * @return string para comando SQL
     */
    @Override
    public String asSQLString() {
        // A null field is passed as null, not as an empty text.
        return FuncoesSGBD.formataTextoSQL(valorNulo ? null : valor);
    }

    /**
     * Coloca o valor no parâmetro de um PreparedStatement
     * @param prepRecSet PreparedStatement
     * @param noParam Número do parâmetro a ser colocado
     * @throws SQLException
     */
    public void colocaNoParametro(PreparedStatement prepRecSet, int noParam) throws SQLException {
        if (valorNulo) {
            prepRecSet.setNull(noParam, Types.VARCHAR);
        }
        else {
            prepRecSet.setString(noParam, valor);
        }
    }

    /** Implementa método abstrato, retirando o conteúdo. Zera o campo, mas não todas suas propriedades!*/
    @Override
    public void limpa() {
        super.limpa();
        // Only the content is cleared. The mask, the flags and valorAoFalhar stay.
        valor = "";
    }

    @Override
    public void setValorCampoSGBD(TabelaSGBD.CampoTabelaSGBD campoSGBD) throws SQLException {
        // A null valor is also written as NULL, as can happen after a failed extraction with a
        // null valorAoFalhar.
        if (valorNulo || valor == null) {
            campoSGBD.setNull();
        }
        else {
            campoSGBD.setString(valor);
        }
    }

    /** {@inheritDoc}*/
    @Override
    public boolean valorIgual(CampoLinha campoParaCompararValor) {
        // Only another CampoLinhaTCAlfa can match. Both must share valorNulo; two null fields are
        // equal whatever valor holds, and non-null values are compared ignoring case. A null valor
        // (a failure with a null valorAoFalhar) matches nothing.
        if (campoParaCompararValor instanceof CampoLinhaTCAlfa
                && this.valorNulo == campoParaCompararValor.valorNulo
                && (this.valorNulo || this.valor != null && this.valor.equalsIgnoreCase(((CampoLinhaTCAlfa) campoParaCompararValor).valor))) {
            return true;
        }
        return false;
    }

}

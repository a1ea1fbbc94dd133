package serpro.processadortexto;

import java.sql.Types;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.NoSuchElementException;

import serpro.util.UtilitariosStrings;
import serpro.util.sgbd.FuncoesSGBD;

/**
 * Campo numérico de processador de textos que aceita CPF e/ou CNPJ na mesma
 * coluna; se o conteúdo for inválido, aciona um erro.
 */
public class CampoLinhaTCCPFCGC
        extends CampoLinhaTCNumero {

    /**
     * Formatador para CNPJ (14 dígitos, com zeros à esquerda).
     */
    protected static final DecimalFormat FORMATO_CNPJ = new DecimalFormat(UtilitariosStrings.makeString('0', 14));

    /**
     * Pads CPF values with leading zeros to 11 digits.
     */
    protected static final DecimalFormat FORMATO_CPF = new DecimalFormat(UtilitariosStrings.makeString('0', 11));

    /**
     * armazena o tipo de conteúdo ao detalhar a linha
     */
    protected TipoConteudo tipoConteudo = TipoConteudo.CONTEM_NULL;

    /**
     * Armazena o tipo de campo SQL (Ver nos comentários o método setTipoCampoSQL
     * para saber os tipos possíveis deste atributo). Assume inicialmente que é
     * um campo VARCHAR.
     */
    protected int tipoCampoSQL = Types.VARCHAR;

    /**
     * Severidade do aviso gerado quando o conteúdo do campo
     * inicialmente é considerado numérico mas no final é considerado um CPF ou
     * CNPJ inválido, podendo ser configurada no método
     * setAceitarMesmoFalhandoCasoSejaNumerico.
     *
     * @see #setAceitarMesmoFalhandoCasoSejaNumerico(boolean,
     *      serpro.processadortexto.AvisoInterpretacao.TipoSeveridade)
     */
    protected AvisoInterpretacao.TipoSeveridade tipoSeveridadeAvisoFalhaCasoNumerico;

    /**
     * Indica se vai aceitar mesmo quando o conteúdo é considerado numérico
     * porém não é um CPF ou CNPJ válido (false por padrão)
     *
     * @see #setAceitarMesmoFalhandoCasoSejaNumerico(boolean,
     *      serpro.processadortexto.AvisoInterpretacao.TipoSeveridade)
     */
    protected boolean aceitarCasoNumerico = false;

    /**
     * Conjunto de conteúdos que serão sempre aceitos (por exemplo, ao informar
     * "partcpt=PLBRJR27XXX", fará com que esse conteúdo nunca seja validado).
     */
    private HashSet<String> conteudosParaAceitarSempre = new Conteudos();

    /**
     * índica o que este campo aceita; pode aceitar apenas um dos conteúdos
     * (CPF ou CNPJ) ou ambos (padrão)
     */
    protected TipoConteudo oQueAceitar = TipoConteudo.CONTEM_AMBOS;

    /**
     * Space-separated 14-digit entries, matched with indexOf in isCNPJValido.
     */
    protected static final String CNPJInvalidos = "11111111000191 00000000000000 22222222000191 33333333000191 44444444000191 55555555000191 66666666000191 77777777000191 88888888000191 99999999000191";

    /**
     * Space-separated 11-digit entries, matched with indexOf in isCPFValido.
     */
    protected static final String CPFInvalidos = "00000000000 99999999999 11111111111 00000000191 22222222222 33333333333 44444444444 55555555555 66666666666 77777777777 88888888888 99999999999";

    /**
     * Retorna CONTEM_NULL quando ainda não fez a decomposição da linha, e nesse
     * caso não se sabe o tipo do conteúdo (CPF ou CNPJ)
     *
     * @return CONTEM_CGC ou CONTEM_CPF (ou CONTEM_NULL)
     */
    public TipoConteudo getTipoConteudo() {
        return tipoConteudo;
    }

    /**
     * @param tipoCampo
     *            tipo do campo na SQL correspondente a este campo: Caso seja
     *            algum tipo de String (VARCHAR, CHAR ...) deve ser passado um
     *            dos avaliados pelo método isSQLNumericType (por exemplo,
     *            Types.VARCHAR). Caso seja um tipo numérico (DECIMAL, INTEGER
     *            etc) pode ser passado qualquer outro tipo.
     */
    public void setTipoCampoSQL(final int tipoCampo) {
        this.tipoCampoSQL = tipoCampo;
    }

    /**
     * Indica se o tipo do campo na SQL correspondente a este campo é numérica
     *
     * @return true se e só se o campo na SQL for numérico (ou seja, não for
     *         algum tipo de String como VARCHAR ou CHAR)
     */
    protected boolean isSQLNumericType() {
        // Only CHAR, LONGVARCHAR and VARCHAR count as text. Every other SQL type, including ones
        // not listed here, is treated as numeric.
        switch (tipoCampoSQL) {
        case Types.CHAR:
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
            return false;
        default:
            return true;
        }
    }

    /**
     * Indica se vai aceitar mesmo quando o conteúdo é considerado numérico
     * porém não é um CPF ou CNPJ válido. Caso o aceite estiver habilitado,
     * também define o nível de severidade do aviso gerado quando a falha
     * acontecer.
     *
     * @param aceitarCasoNumerico
     *            - se true, quando o conteúdo for numérico mas não e um CPF e
     *            nem CNPJ, vai gerar um aviso de interpretação e aceitar o
     *            erro. Do contrário, o erro de interpretação é repassado.
     * @param severidadeAvisoGerado
     *            - severidade do aviso gerado, caso aceitar seja true
     */
    public void setAceitarMesmoFalhandoCasoSejaNumerico(
            final boolean aceitarCasoNumerico,
            final AvisoInterpretacao.TipoSeveridade severidadeAvisoGerado) {
        // The severity is stored even when aceitarCasoNumerico is false; it is only used in the
        // catch of doInterpretaCampo.
        this.tipoSeveridadeAvisoFalhaCasoNumerico = severidadeAvisoGerado;
        this.aceitarCasoNumerico = aceitarCasoNumerico;
    }

    /**
     * Usado para aceitar sempre um dos conteúdos (por exemplo, ao informar
     * "partcpt=PLBRJR27XXX", fará com que esse conteúdo nunca seja validado).
     * Caso o conteúdo não case com o padrão do campo, também o inclui entre os
     * valores considerados nulos.
     *
     * @param conteudoParaAceitarSempre
     *            - conteúdo a ser sempre aceito
     * @deprecated melhor usar diretamente o conjunto através do método
     *             getConteudosParaAceitarSempre.
     */
    @Deprecated
    public void setConteudoParaAceitarSempre(
            final String conteudoParaAceitarSempre) {
        conteudosParaAceitarSempre.add(conteudoParaAceitarSempre);
    }

    /**
     * Retorna um dos conteúdos que são sempre aceitos.
     *
     * @return um dos conteúdos configurados, ou null se não houver nenhum
     * @deprecated melhor usar diretamente o conjunto através do método
     *             getConteudosParaAceitarSempre.
     */
    @Deprecated
    public String getConteudoParaAceitarSempre() {
        try {
            // HashSet has no defined order, so with more than one configured value, which one is
            // returned is unspecified.
            return conteudosParaAceitarSempre.iterator().next();
        } catch (final NoSuchElementException e) {
            return null;
        }
    }

    /**
     * Retorna o conjunto usado para aceitar sempre um dos conteúdos
     * (por exemplo, ao informar "partcpt=PLBRJR27XXX", fará com que esse
     * conteúdo nunca seja validado).
     *
     * @return o conjunto de conteúdos sempre aceitos
     */
    public HashSet<String> getConteudosParaAceitarSempre() {
        // Returns the live set, so values added through it go through Conteudos.add and can change
        // the null values of the field.
        return conteudosParaAceitarSempre;
    }

    /**
     * @return índica o que este campo aceita; pode aceitar apenas um dos
     *         conteúdos (CPF ou CNPJ) ou ambos (padrão)
     */
    public TipoConteudo getOQueAceitar() {
        return oQueAceitar;
    }

    /**
     * Esta versão seta como o tipo de alinhamento do CPF como sendo sempre
     * alinhado à direita.
     *
     * @param nomeAmigavel
     *            nome dado ao campo, para efeito de Mensagens (log e lista de
     *            erros)
     * @param nomeCampo
     *            nome do campo (deve ser passado, de preferência, o nome do
     *            campo como está no BD)
     * @param colIni
     *            coluna inicial
     * @param colFim
     *            coluna final
     * @param oQueAceitar
     *            índica o que este campo aceita; (CPF ou CNPJ) ou ambos
     *            (CONTEM_CPF, CONTEM_CGC ou CONTEM_AMBOS)
     */
    public CampoLinhaTCCPFCGC(final String nomeAmigavel,
            final String nomeCampo, final int colIni, final int colFim,
            final TipoConteudo oQueAceitar) {
        // This constructor always builds the mask with the CPF right-aligned.
        super(nomeAmigavel, nomeCampo, colIni, colFim, getFormato(colIni, colFim, oQueAceitar, TipoAlinhamento.DIREITA));
        setDestinoEhAlfa(true);
        this.oQueAceitar = oQueAceitar;
    }

    /**
     *
     * @param nomeAmigavel
     *            nome dado ao campo, para efeito de Mensagens (log e lista de
     *            erros)
     * @param nomeCampo
     *            nome do campo (deve ser passado, de preferência, o nome do
     *            campo como está no BD)
     * @param colIni
     *            coluna inicial
     * @param colFim
     *            coluna final
     * @param oQueAceitar
     *            índica o que este campo aceita; pode aceitar apenas um dos
     *            conteúdos (CPF ou CNPJ) ou ambos (padrão)
     * @param alinhamentoCPF
     *            indica o alinhamento do CPF que está no campo
     */
    public CampoLinhaTCCPFCGC(final String nomeAmigavel,
            final String nomeCampo, final int colIni, final int colFim,
            final TipoConteudo oQueAceitar, final TipoAlinhamento alinhamentoCPF) {
        super(nomeAmigavel, nomeCampo, colIni, colFim, getFormato(colIni, colFim, oQueAceitar, alinhamentoCPF));
        setDestinoEhAlfa(true);
        this.oQueAceitar = oQueAceitar;
    }

    /**
     * The mask is always colFim - colIni + 1 characters long. For columns 1..14 it is 14 nines for
     * CONTEM_CGC, "000" plus 11 nines for DIREITA, 11 nines plus "000" for ESQUERDA, and "000"
     * plus 8 nines plus "000" for ESQUERDA_OU_DIREITA.
     */
    protected static String getFormato(final int colIni, final int colFim,
            final TipoConteudo oQueAceitar,
            final TipoAlinhamento alinhamentoCPF) {
        if (oQueAceitar == TipoConteudo.CONTEM_CGC) {
            // apenas CNPJ: todas as posições são dígitos
            return UtilitariosStrings.makeString('9', colFim - colIni + 1);
        }
        // do contrário, pode ser um CPF ou um CNPJ e
        // por isso, conforme o alinhamento do CPF,
        // 3 caracteres ficam como fixos
        switch (alinhamentoCPF) {
        case ESQUERDA:
            return UtilitariosStrings.makeString('9',
                    colFim - colIni + 1 - 3) + "000";
        case DIREITA:
            return "000" + UtilitariosStrings.makeString('9', colFim - colIni
                    + 1 - 3);
        case ESQUERDA_OU_DIREITA:
            return "000"
                    + UtilitariosStrings.makeString('9', colFim - colIni + 1
                            - 3 - 3) + "000";
        }
        // Only reached if alinhamentoCPF matches none of the cases above.
        return null;
    }

    /**
     * Utilizado para obter a parte básica (a base) do CNPJ.
     *
     * @return um long contendo a parte básica (a base) do CNPJ.
     */
    public long asCNPJBasicoLong() {
        return Long.valueOf(asCNPJBasicoString());
    }

    /**
     * Utilizado para obter a parte básica (a base) do CNPJ.
     *
     * @return um String contendo a parte básica (a base) do CNPJ.
     */
    public String asCNPJBasicoString() {
        // A null value yields zeros instead of an error, even if tipoConteudo is not CONTEM_CGC.
        if (valorNulo) {
            return UtilitariosStrings.makeString('0', 8);
        }
        if (tipoConteudo != TipoConteudo.CONTEM_CGC) {
            throw new RuntimeException("campo não tem CNPJ");
        }
        // Zero padding to 14 digits keeps the positions fixed. Example: 12345678000195 gives the
        // base "12345678"; for 191, the padded value "00000000000191" gives "00000000".
        final String result = FORMATO_CNPJ.format((long) valor);
        return result.substring(0, Math.min(8, result.length()));
    }

    /**
     * Utilizado para obter o número do estabelecimento (para CNPJ, a parte
     * "0001" chamada de "filial").
     *
     * @return um long contendo o número do estabelecimento
     */
    public long asNroEstabelecimentoLong() {
        return Long.valueOf(asNroEstabelecimentoString());
    }

    /**
     * Utilizado para obter o número do estabelecimento (para CNPJ, a parte
     * "0001" chamada de "filial").
     *
     * @return um String contendo o número do estabelecimento
     */
    public String asNroEstabelecimentoString() {
        if (valorNulo) {
            return UtilitariosStrings.makeString('0', 4);
        }
        if (tipoConteudo != TipoConteudo.CONTEM_CGC) {
            throw new RuntimeException("campo não tem CNPJ");
        }
        // Positions 8 to 11 of the padded 14 digits. Example: 12345678000195 gives "0001".
        final String result = FORMATO_CNPJ.format((long) valor);
        return result.substring(8, Math.min(12, result.length()));
    }

    /**
     * Any type other than CONTEM_CGC, including CONTEM_NULL, uses the 11-digit CPF format.
     */
    protected DecimalFormat getFormatadorAtual() {
        // observe que no caso de o tipo de
        // conteúdo oQueAceitar = CONTEM_AMBOS,
        // o tipoConteudo sempre vai ser definido
        // pro tipo específico, já que, durante a interpretação,
        // marca o tipo de conteúdo;
        // nesse caso, nunca vai ser
        // CONTEM_AMBOS propriamente dito,
        // daí não precisa ver se
        // oQueAceitar = CONTEM_AMBOS pra
        // saber se atende ao primeiro "if" ou ao segundo
        return tipoConteudo == TipoConteudo.CONTEM_CGC ? FORMATO_CNPJ
                : FORMATO_CPF;
    }

    /**
     * Retorna o conteúdo interpretado em String mas sem formatar nenhum caso
     * seja um CPF ou CGC. Para isso, use o método asStringComMascara. O valor
     * retornado é formatado com zeros à esquerda até completar 14, no caso CGC
     * ou 11 no caso CPF.
     *
     * @return conteúdo formatado em String sem máscara
     *
     * @see #asStringComMascara()
     */
    @Override
    public String asString() {
        // Both a non-null value and a known type are required. Example: the CNPJ value 191 gives
        // "00000000000191", and the CPF value 191 gives "00000000191".
        return !valorNulo && tipoConteudo != TipoConteudo.CONTEM_NULL ? getFormatadorAtual().format(
                valor) : "";
    }

    /**
     * Retorna o conteúdo formatado como String, mas caso seja um CPF ou CGC
     * válido, formata tendo máscara (traços, barras...). Caso não conste um
     * CPF/CGC válido, retorna sem máscara.
     *
     * @return conteúdo formatado em String, com máscara
     */
    public String asStringComMascara() {
        if (!valorNulo && tipoConteudo != TipoConteudo.CONTEM_NULL) {
            // primeiro gera sem formatar
            final String valor = getFormatadorAtual().format(this.valor);
            // depois formata como máscara
            switch (tipoConteudo) {
            // Never reached, because the surrounding if already excludes CONTEM_NULL.
            case CONTEM_NULL:
                return "";
            case CONTEM_CPF:
                return UtilitariosStrings.formataCPF(valor);
            case CONTEM_CGC:
                return UtilitariosStrings.formataCNPJ(valor);
            // With assertions disabled this falls through to default and returns the unmasked
            // digits.
            case CONTEM_AMBOS:
                assert false;
            default:
                // algum dos outros casos, por exemplo, CGC sem DV e etc;
                // não formata porque não sabe onde devem ficar as máscaras
                return valor;
            }
        }
        return "";
    }

    /**
     * Retorna o conteúdo formatado pronto para utilização em SQL. Se o tipo do
     * campo SQL em que este campo é mapeado (passado via setTipoCampoSQL) for
     * numérico, usa o formatador do método super; caso contrário, usa a String
     * resultante do método asString (sem máscara) formatada como texto SQL.
     *
     * @return conteúdo formatado para SQL
     * @see #setTipoCampoSQL(int)
     */
    @Override
    public String asSQLString() {
        // tipoCampoSQL starts as VARCHAR, so without setTipoCampoSQL the value is sent as text
        // from asString, zero padded and without a mask.
        return isSQLNumericType() ? super.asSQLString() : FuncoesSGBD.formataTextoSQL(asString());
    }

    /**
     * aceita um dos tipos de conteúdo (CNPJ ou CPF); se o conteúdo for
     * inválido, aciona um erro
     */
    @Override
    public void doInterpretaCampo(final String linha,
            final String conteudoCampo) throws ExcecaoInterpretacao {
        // The parent interpretation runs before the try block, so an ExcecaoInterpretacao it
        // throws always propagates, even when aceitarCasoNumerico is true; only the CPF/CNPJ
        // checks below can be turned into warnings.
        super.doInterpretaCampo(linha, conteudoCampo);
        final String conteudoCampoTrim = conteudoCampo.trim();
        try {
            // se é menor do que 11 a String,
            // com certeza não pode ser válido,
            // pois nem um CPF possui menos de 11 dígitos
            if (!aceitarSempreConteudo(conteudoCampoTrim)
                    && conteudoCampoTrim.length() < 11) {
                throw new ErroInterpretacao("Conteúdo inválido ["
                        + ((conteudoCampo.trim().equals("")) ? CONTEUDO_CAMPO_VAZIO_PARA_MENSAGENS
                                : conteudoCampo) + "]",
                        ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO, "Conteúdo de CPF/CNPJ inválido",
                        this);
            }

            final TipoConteudo tipoConsistencia;
            // With CONTEM_AMBOS the type comes from the trimmed length alone: 11 characters is a
            // CPF and anything longer is a CNPJ, so 12 or 13 digits are checked as a CNPJ and fail
            // its length test of 14.
            if (oQueAceitar == TipoConteudo.CONTEM_AMBOS) {
                // o tipo tem que ser pelo tamanho do conteúdo
                tipoConsistencia =
                        conteudoCampoTrim.length() > 11 ? TipoConteudo.CONTEM_CGC
                                : TipoConteudo.CONTEM_CPF;
            } else {
                // ou usa o tipo que pode aceitar apenas um tipo
                tipoConsistencia = oQueAceitar;
            }

            // Only CONTEM_CPF and CONTEM_CGC have cases; if oQueAceitar is any other value,
            // nothing is checked and tipoConteudo is left unchanged.
            switch (tipoConsistencia) {
            case CONTEM_CPF:
                // marca o tipo de conteúdo
                if (!aceitarSempreConteudo(conteudoCampoTrim)
                        && !isCPFValido(conteudoCampoTrim)) {
                    throw new ErroInterpretacao("CPF inválido [" + conteudoCampo
                            + "]", ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO, "CPF inválido",
                            this);
                }
                tipoConteudo = TipoConteudo.CONTEM_CPF;
                break;
            case CONTEM_CGC:
                // marca o tipo de conteúdo
                if (!aceitarSempreConteudo(conteudoCampoTrim)
                        && !isCNPJValido(conteudoCampoTrim)) {
                    throw new ErroInterpretacao("CNPJ inválido ["
                            + conteudoCampo + "]",
                            ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO, "CNPJ inválido", this);
                }
                // para CGC sem DV válido,
                // usar setConteudoParaAceitarSempre("...CONTEUDO...")
                tipoConteudo = TipoConteudo.CONTEM_CGC;
                break;
            }
        } catch (final ExcecaoInterpretacao e) {
            // When the failure is turned into a warning, tipoConteudo is not updated and keeps its
            // previous value (CONTEM_NULL after limpa), so asString and asStringComMascara then
            // return an empty string.
            if (!aceitarCasoNumerico) {
                throw e;
            } else {
                // adiciona o aviso utilizando a severidade definida
                adicionaAviso(e, tipoSeveridadeAvisoFalhaCasoNumerico);
            }
        }
    }

    /**
     * Indica se o conteúdo informado está no conjunto configurado previamente
     * através do método setConteudoParaAceitarSempre. Retorna sempre false
     * quando simplesmente não existe um conteúdo configurado.
     *
     * @param conteudoCampoTrim
     *            - conteúdo interpretado para verificar (sem espaços iniciais e
     *            finais)
     * @return true sempre e unicamente se o conteúdo em questão está dentro do
     *         conjunto configurado previamente através do método
     *         setConteudoParaAceitarSempre
     * @see #setConteudoParaAceitarSempre(String)
     */
    protected boolean aceitarSempreConteudo(final String conteudoCampoTrim) {
        return conteudosParaAceitarSempre.contains(conteudoCampoTrim);
    }

    @Override
    public void limpa() {
        super.limpa();
        // Resets the type so asString and getFormatadorAtual do not use the type from the previous
        // content.
        tipoConteudo = TipoConteudo.CONTEM_NULL;
    }

    /**
     * Valida um CNPJ com 14 dígitos (já incluindo o DV)
     *
     * @param stCNPJ
     *            CNPJ a ser validado
     * @return true caso seja um CNPJ válido
     */
    public static boolean isCNPJValido(final String stCNPJ) {
        // Empty and null inputs are rejected before any substring is taken.
        if (stCNPJ == null || stCNPJ.equals("")) {
            return false;
        }

        if (stCNPJ.length() != 14) {
            return false;
        }

        // primeiro verifica se é um CNPJ da lista
        // de inválidos (por exemplo, totalmente zerado,
        // que passa no algoritmo mod 11), daí é melhor
        // simplesmente barrá-lo
        if (CNPJInvalidos.indexOf(stCNPJ) != -1) {
            return false;
        }

        // The first call checks the 13th digit against the first 12 digits. The second call checks
        // the 14th digit against the first 13 digits, which include the 13th digit.
        if ((validarModulo11(stCNPJ.substring(0, 13), "543298765432",
                CasosModulo11.MOD11_CASO_2) && validarModulo11(stCNPJ,
                "6543298765432", CasosModulo11.MOD11_CASO_2))) {
            return true;
        }

        return false;
    }

    /**
     * Valida um CPF com 11 dígitos
     *
     * @param stCPF
     *            CPF a ser validado
     * @return true caso seja um CPF válido
     */
    protected static boolean isCPFValido(final String stCPF) {
        if (stCPF == null || stCPF.equals("")) {
            return false;
        }

        // primeiro verifica se é um CPF da lista
        // de inválidos (por exemplo, totalmente zerado,
        // que passa no algoritmo mod 11), daí é melhor
        // simplesmente barrá-lo
        if (CPFInvalidos.indexOf(stCPF) != -1) {
            return false;
        }

        if (stCPF.length() != 11) {
            return false;
        }

        // Same two-step check for CPF: digit 10 is checked against the first 9 digits, then digit
        // 11 against the first 10.
        if ((validarModulo11(stCPF.substring(0, 10), null,
                CasosModulo11.MOD11_CASO_2) && validarModulo11(stCPF, null,
                CasosModulo11.MOD11_CASO_2))) {
            return true;
        }

        return false;
    }

    /**
     * Testes rápidos.
     *
     * @param args
     *            não são usados
     */
    public static void main(final String[] args) {
        // teste CPF
        final String[] cpfs = { "14115647310", "23627217950", "28860107660",
                "38205504709", "75249477550", "18600677270", };
        for (final String cpf : cpfs) {
            System.out.println(cpf + " Valido? " + isCPFValido(cpf));
        }
    }

    /**
     *
     * @param stEnt
     *            string contendo a String a ser validada
     * @param stMult
     *            string de multiplicadores
     * @param inStatus
     *            MOD11_CASO_0, MOD11_CASO_1, MOD11_CASO_2
     * @return true se o último dígito de stEnt é o dígito verificador
     *         calculado sobre os demais conforme o caso informado
     */
    public static boolean validarModulo11(final String stEnt,
            final String stMult, final CasosModulo11 inStatus) {
        // The last character is the check digit and the rest is the number it is computed from.
        // Integer.valueOf throws NumberFormatException if that character is not a digit.
        final String stNumero = stEnt.substring(0, stEnt.length() - 1);
        final int inDigVerifCalc = calcularModulo11(stNumero, stMult, inStatus);
        final String stDigVerif = stEnt.substring(stEnt.length() - 1,
                stEnt.length());
        final int inDigVerif = Integer.valueOf(stDigVerif);
        if (inDigVerifCalc == inDigVerif) {
            return true;
        }
        return false;
    }

    /**
     * Without multipliers the weights run from length+1 down to 2. For a 9-digit CPF base they are
     * 10..2, and for 10 digits they are 11..2. The remainder is inSoma mod 11, and the digit is 11
     * minus that remainder. Example: a sum of 100 gives remainder 1, so the result is 10, which
     * MOD11_CASO_2 turns into 0.
     */
    protected static int calcularModulo11(final String stEnt,
            final String stMult, final CasosModulo11 inStatus) {
        int inResto;
        int inMod11 = 0;
        int inSoma = 0;
        int i;

        if (stMult == null) {
            for (i = 0; i < stEnt.length(); i++) {
                inSoma += (stEnt.length() + 1 - i)
                        * Character.getNumericValue(stEnt.charAt(i));
            }
        } else {
            // stMult must have at least as many characters as stEnt. The CNPJ callers pass 12
            // multipliers for 12 digits and 13 multipliers for 13 digits.
            for (i = 0; i < stEnt.length(); i++) {
                inSoma += (Character.getNumericValue(stMult.charAt(i)))
                        * (Character.getNumericValue(stEnt.charAt(i)));
            }
        }

        inResto = inSoma - ((inSoma / 11) * 11);
        inMod11 = 11 - inResto;

        // MOD11_CASO_0 can return 10 or 11. Neither equals a single check digit, so
        // validarModulo11 then always fails.
        if (inStatus == CasosModulo11.MOD11_CASO_2) {
            if (inMod11 > 9) {
                inMod11 = 0;
            }
        } else if (inStatus == CasosModulo11.MOD11_CASO_1) {
            switch (inMod11) {
            case 10:
                inMod11 = 0;
                break;
            case 11:
                inMod11 = 1;
                break;
            }
        }
        return inMod11;
    }

    /**
     * Conjunto dos conteúdos sempre aceitos. Herda de HashSet e sobrescreve o
     * método add para que os conteúdos que não casam com o padrão do campo
     * passem a ser considerados nulos.
     */
    protected class Conteudos
            extends HashSet<String> {

        /**
         * The enclosing field adds no values at construction; entries arrive only through add.
         */
        public Conteudos() {
            // capacidade inicial pequena
            super(5);
        }

        /**
         * This inner class reads pattern and valoresParaConsiderarNulo from the enclosing field. A
         * value that does not match the field pattern is appended to the null values and the field
         * becomes optional. The array grows by one on every such call, even when the set already
         * holds the value.
         */
        @Override
        public boolean add(final String conteudo) {
            // se não casar com o padrão do campo, passa a considerá-lo nulo
            if (!pattern.matcher(conteudo).matches()) {
                final String[] novoVetorValoresNull =
                        new String[valoresParaConsiderarNulo.vetor.length + 1];
                System.arraycopy(valoresParaConsiderarNulo.vetor, 0,
                        novoVetorValoresNull, 0,
                        valoresParaConsiderarNulo.vetor.length);
                novoVetorValoresNull[novoVetorValoresNull.length - 1] =
                        conteudo;
                setOpcional(true, novoVetorValoresNull);
            }
            return super.add(conteudo);
        }

    }

    /**
     * Casos para o cálculo do dígito verificador. São usados pela função
     * validarModulo11.
     */
    public enum CasosModulo11 {

        /**
         * método padrão, sem ajuste do resultado
         */
        MOD11_CASO_0,
        /**
         * quando 11 menos o resto da divisão for 10 o dígito verificador é 0,
         * e quando for 11 o dígito verificador é 1
         */
        MOD11_CASO_1,
        /**
         * quando 11 menos o resto da divisão for maior que 9 o dígito
         * verificador é 0
         */
        MOD11_CASO_2;
    }

    public enum TipoAlinhamento {
        ESQUERDA, DIREITA, ESQUERDA_OU_DIREITA;
    }

    /**
     * Índica o tipo de conteúdo válido lido
     */
    public enum TipoConteudo {
        /**
         * Sem conteúdo interpretado
         */
        CONTEM_NULL,

        /**
         * Conteudo CPF
         */
        CONTEM_CPF,

        /**
         * Conteudo CGC/CNPJ
         */
        CONTEM_CGC,

        /**
         * Conteudo CGC/CNPJ sem o DV. É distinto de CONTEM_CGC para que não
         * seja tratado indevidamente como um CGC completo.
         */
        CONTEM_CGC_SEM_DV,

        /**
         * Conteudo CPF e/ou CGC
         */
        CONTEM_AMBOS
    }

}

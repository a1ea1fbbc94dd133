package serpro.processadortexto;

/**
 * Campo numérico que verifica se os valores lidos formam uma sequência
 * (a partir de inicializacao, somando incremento a cada linha)
 */
public class CampoLinhaTCNumSequencial extends CampoLinhaTCNumero {
	protected final double inicializacao;
 	protected final double incremento;
 	/**
 	 * Stays 0 until zeraInicializadores sets it to inicializacao, so that call must precede the
 	 * first line.
 	 */
 	protected double valorEsperadoAtual = 0;

 	/**
 	 * Se true, o valor esperado é incrementado mesmo quando a interpretação do campo falha
 	 * ou quando a sequência é quebrada.
 	 * <p>Se false, o valor esperado só é incrementado quando o valor lido é o esperado.
 	 */
	protected boolean incrementarMesmoNaFalha = true;
	
	public boolean isIncrementarMesmoNaFalha() {
		return incrementarMesmoNaFalha;
	}

	public void setIncrementarMesmoNaFalha(boolean incrementarMesmoNaFalha) {
		this.incrementarMesmoNaFalha = incrementarMesmoNaFalha;
	}

	/**
	 * Se true, na quebra de sequência o valor encontrado passa a ser a nova base da sequência
	 * (próximo valor esperado = valor encontrado + incremento).
	 */
	protected boolean considerarValorFalhaSequenciaComoNovaInicializacao = false;

	public boolean isConsiderarValorFalhaSequenciaComoNovaInicializacao() {
		return considerarValorFalhaSequenciaComoNovaInicializacao;
	}

	public void setConsiderarValorFalhaSequenciaComoNovaInicializacao(
			boolean considerarValorFalhaSequenciaComoNovaInicializacao) {
		this.considerarValorFalhaSequenciaComoNovaInicializacao = considerarValorFalhaSequenciaComoNovaInicializacao;
	}
	
	/**
	 * Retorna o último valor esperado ao se extrair o campo atual. Somente faz sentido usar após chamar
	 * doInterpretaCampo().
	 */
	public double getUltimoValorEsperado() {
		// For example, with inicializacao 1 and incremento 1, reading 1 advances the expectation
		// to 2 and this returns 1. After a rebase it returns the value found instead.
		return valorEsperadoAtual - incremento;
	}
	
	@Override
	public void doInterpretaCampo(String linha, String conteudoCampo)
			throws ExcecaoInterpretacao {
		
		try {
			// Parse errors from the superclass propagate unchanged, after the optional advance.
			super.doInterpretaCampo(linha, conteudoCampo);
		} catch (ErroInterpretacao erro) {
			if (incrementarMesmoNaFalha)
				valorEsperadoAtual += incremento;

			throw erro;
		}
		
		// The comparison is exact, with no tolerance.
		if (valor != valorEsperadoAtual) {

			double valOld = valorEsperadoAtual;
			// Rebasing takes precedence over incrementarMesmoNaFalha. Expecting 5 and reading 9
			// with increment 1 makes the next expectation 10.
			if (considerarValorFalhaSequenciaComoNovaInicializacao) {
				valorEsperadoAtual = valor + incremento;
			} else if (incrementarMesmoNaFalha){
				valorEsperadoAtual += incremento;
			}

			// The message reports the expectation held before the adjustment above.
			throw new ErroInterpretacao("Número seqüencial quebrado: seq.esperada["+valOld+"], "+
                			"valor encontrado["+valor+"]",
					ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO, "Número seqüencial quebrado", this);
		}
		
		// Reached only on a match.
		valorEsperadoAtual += incremento;
	}

	/**
	 * Reinicia o valor esperado da sequência com o valor de inicialização
	 */
	@Override
	public void zeraInicializadores() {
		super.zeraInicializadores();

		valorEsperadoAtual = inicializacao;
	}

	/**
	 * @param inicializacao O primeiro valor esperado da sequencia
	 */
	public CampoLinhaTCNumSequencial(String nomeAmigavel, String nome,
			int colIni, int colFim, String formatoEntrada,
			int qtdDigitosDecimais, double inicializacao, double incremento) {
		
		super(nomeAmigavel, nome, colIni, colFim, formatoEntrada,
				qtdDigitosDecimais);
		this.inicializacao = inicializacao;
		this.incremento = incremento;
	}
}

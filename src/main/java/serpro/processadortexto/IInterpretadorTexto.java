package serpro.processadortexto;

/**
 * Interface com métodos comuns aos tipos de tratamentos de linhas de texto
 * (e.g. contíguo (fixo) ou com delimitadores).
 * 
 */
public interface IInterpretadorTexto {

	/**
	 * Realiza a interpretação
	 * <p>
	 * Guarda como Exception todas as mensagens (podendo esse objeto conter uma
	 * hierarquia de mensagens agrupadas
	 */
	public boolean interpreta(String linha, IStringsLookAhead lookAheadLines) throws ExcecaoInterpretacao;
	
	/**
	 * In the shown implementation this is null until a warning is added, and it is reset on each
	 * interpreta call.
	 */
	public ExcecaoInterpretacao getAviso();
	public void adicionaAviso(ExcecaoInterpretacao aviso);
}

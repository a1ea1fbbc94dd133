package serpro.processadortexto;

/**
 * Interface que deve ser implementada para efetuar-se validações extras ou conversão de valores de um campo
 * 
 */
public interface IValidacaoExtraCampo {
	
	/**
	 * Gets both the raw line and the normalized field text; throw to reject the value.
	 */
	public void interpretaCampo(CampoLinha campo, String linha, String textoNormalizado) throws ExcecaoInterpretacao;

}

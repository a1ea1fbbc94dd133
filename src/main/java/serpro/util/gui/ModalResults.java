package serpro.util.gui;

import java.util.EnumSet;

/**
 * Resultados possíveis para uma exibição modal.
 */
public enum ModalResults {

	/**
	 * Respostas padrão
	 */
	OK, YES, CANCEL, NO, ALL, HELP,
	/**
	 * Respostas não nativas, mas que podem ser úteis
	 */
	CLOSE;
	
	/**
	 * Conjunto de combinação que define os cancelamentos padrões.
	 */
	public static final EnumSet<ModalResults> cancelamentos = EnumSet.of(
			CANCEL,
			NO,
			CLOSE
			);
	/**
	 * Conjunto de combinação que define as aprovações padrão.
	 */
	public static final EnumSet<ModalResults> aprovacoes = EnumSet.of(
			OK,
			YES,
			ALL
			);
}

/*
 * Checks an e-mail field and throws ErroInterpretacao of type CONTEUDO_CAMPO, all under one shared
 * grouping label, at the first rule that fails. The trimmed content must count as one word by
 * default, two when counted with @ as separator, and must not start with @; a scan then requires
 * exactly one @ and rejects doubled dots and spaces.
 */
package serpro.processadortexto;

import serpro.util.UtilitariosStrings;

public class ValidadorEMail implements IValidacaoExtraCampo {
	private static final String strAgrupamento = "EMail inválido";

	public void interpretaCampo(CampoLinha campo, String linha,
			String conteudoCampo) throws ExcecaoInterpretacao {
		int numeroPalavras = 0;
		int numeroArrobas = 0;

		conteudoCampo = conteudoCampo.trim();
		numeroPalavras = UtilitariosStrings.ContaPalavras(conteudoCampo);
		if (numeroPalavras > 1)
			throw new ErroInterpretacao("EMail inválido [" + conteudoCampo + "]", ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO,
					strAgrupamento);

		numeroPalavras = UtilitariosStrings
				.ContaPalavras(conteudoCampo, "@");
		if (numeroPalavras != 2)
			throw new ErroInterpretacao("EMail inválido [" + conteudoCampo + "]", ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO,
					strAgrupamento);

		if (conteudoCampo.charAt(0) == '@')
			throw new ErroInterpretacao("EMail inválido [" + conteudoCampo + "]", ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO,
					strAgrupamento);

		// Starts at index 1 because index 0 was checked above and the dot test reads i-1; for
		// "a..b@c" it throws at i=2.
		for (int i = 1; i <= conteudoCampo.length() - 1; i++) {
			if (conteudoCampo.charAt(i) == '@')
				numeroArrobas++;
			if (conteudoCampo.charAt(i) == '.' && conteudoCampo.charAt(i - 1) == '.')
				throw new ErroInterpretacao("EMail inválido [" + conteudoCampo + "]",
						ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO,
						strAgrupamento);
			if (conteudoCampo.charAt(i) == ' ')
				throw new ErroInterpretacao("EMail inválido [" + conteudoCampo + "]",
						ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO,
						strAgrupamento);
		}
		// For "a@b@c" the scan counts two @ and the value is rejected.
		if (numeroArrobas != 1)
			throw new ErroInterpretacao("EMail inválido [" + conteudoCampo + "]", ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO,
					strAgrupamento);
	}
}

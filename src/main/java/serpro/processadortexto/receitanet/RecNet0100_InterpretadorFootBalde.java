/*
 * Interprets the "T9" footer line that closes each CT…T9 sequence in the balde layout. It holds a
 * single two-character field, checked against "T9". LayoutBaldeRecnet keeps one instance and
 * compares it by identity to decide state transitions.
 */
package serpro.processadortexto.receitanet;

import serpro.processadortexto.CampoLinha;
import serpro.processadortexto.CampoLinhaTCAlfa;
import serpro.processadortexto.CampoLinhaTextoContiguo;
import serpro.processadortexto.ErroInterpretacao;
import serpro.processadortexto.ExcecaoInterpretacao;
import serpro.processadortexto.IStringsLookAhead;
import serpro.processadortexto.IValidacaoExtraCampo;
import serpro.processadortexto.InterpretadorLinhaTextoContiguo;

/**
 * Footer (T9) do balde do ReceitaNet.
 */
public class RecNet0100_InterpretadorFootBalde extends InterpretadorLinhaTextoContiguo {

  protected static final String COMECO_LINHA = "T9";


  public RecNet0100_InterpretadorFootBalde(String nome) {
    super(nome);

    // A full record is two characters ("T9"); the length check is set to IGNORAR, so a longer
    // footer line is passed to the IGNORAR handling and not to the error path.
    camposLinha.setTamanhoRegistroCompleto(2);
    setAcaoTamanhoLinhaErrado(InterpretadorLinhaTextoContiguo.TipoAcaoParaErro.IGNORAR);

    CampoLinhaTextoContiguo c;

    //Tipo do registro ("T9")
    c = new CampoLinhaTCAlfa("rodapé", "TIPO-REGISTRO-T9", 1, 2, 'L');
		// Positions 1 to 2 hold the type; if its text is anything but "T9", a CONTEUDO_CAMPO error
		// is raised.
		c.adicionaValidacaoExtra(new IValidacaoExtraCampo() {
			public void interpretaCampo(CampoLinha campo, String linha, String conteudoCampo) throws ExcecaoInterpretacao {
				if (!((CampoLinhaTCAlfa) campo).asString().equals(COMECO_LINHA)) {
					throw new ErroInterpretacao("deve ser='"+COMECO_LINHA+"'", ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO,
							"Erro no rodapé do layout do ReceitaNet");
				}
			}
		});
    camposLinha.add(c);
  }







  /**
   * Reconhecedor de linha; reconhecedor próprio do interpretador
   */
  public boolean reconheceLinha(String linha, IStringsLookAhead lookAheadLines) {
    // Recognition is by prefix only, so "T9" followed by any text is still a footer; linha must be
    // non-null or startsWith throws.
    return linha.startsWith(COMECO_LINHA);
  }





}

/*
 * Interprets the "CT" header line of a DNF v1.00 balde as fixed-position fields over 143
 * characters, using 1-based inclusive start and end columns. The fields are added in column order:
 * type, transaction id, CNPJ, hash, sequence number, two date/times and blank fillers.
 * reconheceLinha checks only the prefix. reconheceLinhaAFundo, which LayoutBaldeRecnet uses to
 * detect the start of a layout, also requires a valid reception date/time.
 */
package serpro.processadortexto.receitanet;

import serpro.processadortexto.AvisoInterpretacao;
import serpro.processadortexto.CampoLinha;
import serpro.processadortexto.CampoLinhaTCAlfa;
import serpro.processadortexto.CampoLinhaTCCPFCGC;
import serpro.processadortexto.CampoLinhaTCDataHora;
import serpro.processadortexto.CampoLinhaTCNumero;
import serpro.processadortexto.CampoLinhaTextoContiguo;
import serpro.processadortexto.ErroInterpretacao;
import serpro.processadortexto.ExcecaoInterpretacao;
import serpro.processadortexto.IStringsLookAhead;
import serpro.processadortexto.IValidacaoExtraCampo;
import serpro.processadortexto.InterpretadorLinhaTextoContiguo;

public class RecNet0100_InterpretadorHeaderBalde extends InterpretadorLinhaTextoContiguo {

/* Layout:DNF v1.00
*********************
  -Header do pacote-----------------C 001 002 002
  -Id de transacao------------------9 003 012 010
  -CPF-CNPJ de quem transmite-------9 013 026 014
  -Hash Code da mensagem------------9 027 036 010
  -Num sequencial-------------------9 037 041 005
  -Preenchimento em branco----------X 042 047 006
  -Data/Hora da Recepcao------------9 048 061 014
  -Preenchimento em branco----------X 062 100 039
  -Data/Hora transmissao Mainframe--9 101 114 014
  -Preench em branco----------------X 115 122 008
  -Assinatura eletronica------------9 123 132 010
  -Preenchimento branco-------------X 133 143 011

*/



  protected static final String COMECO_LINHA = "CT";


  public RecNet0100_InterpretadorHeaderBalde(String nome) {
    super(nome);

    // 143 is the end column of the last filler, which runs from 133 to 143 and is 11 characters
    // wide.
    camposLinha.setTamanhoRegistroCompleto(143);

    CampoLinhaTextoContiguo c;

    //Tipo do registro ("CT")
    c = new CampoLinhaTCAlfa("cabeçalho", "TIPO-REGISTRO-1", 1, 2, 'L');
		// The recognizer already requires the "CT" prefix, so this check fails only when the
		// field's text, as asString returns it, is something other than exactly "CT".
		c.adicionaValidacaoExtra(new IValidacaoExtraCampo() {
			public void interpretaCampo(CampoLinha campo, String linha, String conteudoCampo) throws ExcecaoInterpretacao {
				if (!((CampoLinhaTCAlfa) campo).asString().equals(COMECO_LINHA)) {
					throw new ErroInterpretacao("deve ser='"+COMECO_LINHA+"'", ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO,
							"Registro Head do ReceitaNet inválido");
				}
			}
		});
    camposLinha.add(c);

    // Columns 3 to 12 are 10 digits, matching the ten-nine mask.
    c = new CampoLinhaTCNumero("Identificador Transação", "CH-IDENT-TRANS", 3, 12, "9999999999");
    camposLinha.add(c);

    // The declarant's CNPJ fills 14 columns (13 to 26) and is set to be accepted with a
    // SEV_GRAVISSIMO warning when numeric.
    c = new CampoLinhaTCCPFCGC("CGC Declarante-Transmissão", "NU-CPF-CGC-CT", 13, 26
														,CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC);
		((CampoLinhaTCCPFCGC)c).setAceitarMesmoFalhandoCasoSejaNumerico(true
							, AvisoInterpretacao.TipoSeveridade.SEV_GRAVISSIMO);
    camposLinha.add(c);

    c = new CampoLinhaTCNumero("HashCode Transmissão", "NU-HASHCODE-TRANS", 27, 36, "9999999999");
    camposLinha.add(c);

    c = new CampoLinhaTCNumero("Nº seq. Transmissão", "NU-SEQ-TRANS", 37, 41, "99999");
    camposLinha.add(c);

    c = new CampoLinhaTCAlfa("Brancos",	"FILLER1-CT", 42, 47, 'l');
    camposLinha.add(c);

    // This is the field that reconheceLinhaAFundo looks up by the name "DA-RECEPCAO-TRANS";
    // renaming it breaks that lookup.
    c = new CampoLinhaTCDataHora("Data/Hora Recepção", "DA-RECEPCAO-TRANS", 48, 61, "yyyyMMddhhmmss");
    camposLinha.add(c);

    c = new CampoLinhaTCAlfa("Brancos",	"FILLER7-CT", 62, 100, 'l');
    camposLinha.add(c);

    c = new CampoLinhaTCDataHora("Data/Hora Transmissão MainFrame", "DA-TRANSMISSAO-TRANS", 101, 114, "yyyyMMddhhmmss");
    camposLinha.add(c);

    c = new CampoLinhaTCAlfa("Brancos",	"FILLER2-CT", 115, 122, 'l');
    camposLinha.add(c);

    c = new CampoLinhaTCNumero("Nº assinatura eletr. transmissão", "NU-ASSIN-ELETR-TRANS", 123, 132, "9999999999");
    camposLinha.add(c);

    c = new CampoLinhaTCAlfa("Brancos",	"FILLER3-CT", 133, 143, 'l');
    camposLinha.add(c);
  }


  /**
   * Reconhecedor de linha; reconhecedor próprio do interpretador
   */
  public boolean reconheceLinha(String linha, IStringsLookAhead lookAheadLines) {
    // Prefix-only match: any line starting with "CT" passes, whatever its length or other content.
    return linha.startsWith(COMECO_LINHA);
  }



	//Reconhece pelo início da linha e pela data/hora de recepção válida
  public boolean reconheceLinhaAFundo(String linha, IStringsLookAhead lookAheadLines) {
		// Returns true only when the line starts with "CT" and the reception date/time in columns
		// 48 to 61 interprets successfully; the short-circuit && means the date is parsed only for
		// lines that begin with "CT".
		try {
			if (   reconheceLinha(linha, lookAheadLines)
						&& camposLinha.getCampoByName("DA-RECEPCAO-TRANS").interpreta(linha, lookAheadLines)) {

				return true;
			}
			return false;

		}
		catch (ExcecaoInterpretacao e) {
			// An exception while interpreting the date makes the result false instead of
			// propagating, so detecting the start of a layout never throws for a bad date.
			return false;
		}
	}

}

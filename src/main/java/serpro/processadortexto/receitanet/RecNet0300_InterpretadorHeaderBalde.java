/*
 * Interprets the "CT" header line of a DNF v3.0.0 balde as fixed-position fields over 383
 * characters, using 1-based inclusive columns. Compared with v1.00 it has no transaction id; the
 * CNPJ starts at column 3, and it adds declaration, form, jurisdiction, origin, UF, taxpayer,
 * certificate, task, fine and IP fields. Recognition follows the same two levels: reconheceLinha
 * checks only the prefix, and reconheceLinhaAFundo also parses the reception date/time, which now
 * sits at columns 38 to 51.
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

public class RecNet0300_InterpretadorHeaderBalde extends InterpretadorLinhaTextoContiguo {

/* Layout:DNF v3.0.0
**********************
-Registro --------------------C 001 002 002 ("CT")
-CNPJ Declarante ------------9 003 016 014
-HashCode Transmissão--------9 017 026 010
-Ind. Decl Original Retif----9 027 027 001
-Sequencial Transmissão------9 028 032 005
-Tipo formulário ------------9 033 037 005
-Data/hora Recepção ---------9 038 051 014
-Cód. UA de Jurisdição ------9 052 058 007
-Origem Recepção -------------X 059 059 001
-Origem Transmissão ----------X 060 060 001
-Data/Hora Transmissão MF----9 061 074 014
-UF Transmissão --------------X 075 076 002
-Num assinatura eletrônica --9 077 086 010
-Tipo Contribuinte -----------9 087 087 001
-Cnpj/Cpf de CD --------------9 088 101 014-Opcional
-Task de Transmissão ---------9 102 103 002
-Info Multa Transmissão------X 104 353 250
-IP de Transmissão Internet--X 354 368 015
-IP de Transmissão Local------X 369 383 015

*/



  protected static final String COMECO_LINHA = "CT";


  public RecNet0300_InterpretadorHeaderBalde(String nome) {
    super(nome);

    // 383 is the end column of the last field, IP-LOCAL, which spans columns 369 to 383.
    camposLinha.setTamanhoRegistroCompleto(383);

    CampoLinhaTextoContiguo c;

    //Tipo do registro ("CT")
    c = new CampoLinhaTCAlfa("cabeçalho", "TIPO-REGISTRO-1", 1, 2, 'L');
		// Rejects any type text other than exactly "CT", raising a CONTEUDO_CAMPO error with a
		// message for an invalid header.
		c.adicionaValidacaoExtra(new IValidacaoExtraCampo() {
			public void interpretaCampo(CampoLinha campo, String linha, String conteudoCampo) throws ExcecaoInterpretacao {
				if (!((CampoLinhaTCAlfa) campo).asString().equals(COMECO_LINHA)) {
					throw new ErroInterpretacao("deve ser='"+COMECO_LINHA+"'", ExcecaoInterpretacao.TipoExcecao.CONTEUDO_CAMPO,
							"Registro Head do ReceitaNet inválido");
				}
			}
		});
    camposLinha.add(c);


    // Columns 3 to 16 hold a 14-digit CNPJ, configured like the v1.00 declarant with
    // SEV_GRAVISSIMO severity.
    c = new CampoLinhaTCCPFCGC("CNPJ Declarante-Transmissão", "NU-CNPJ-CPF-TRANS", 3, 16
														,CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC);
		((CampoLinhaTCCPFCGC)c).setAceitarMesmoFalhandoCasoSejaNumerico(true
							, AvisoInterpretacao.TipoSeveridade.SEV_GRAVISSIMO);
    camposLinha.add(c);

    c = new CampoLinhaTCNumero("HashCode Transmissão", "NU-HASHCODE-TRANS", 17, 26, "9999999999");
    camposLinha.add(c);

    // A single-digit indicator at column 27, so the start and end columns are equal.
    c = new CampoLinhaTCNumero("Ind. Decl Original Retificadora", "IN-DECL-ORIG-RETIF-TRANS", 27, 27, "9");
    camposLinha.add(c);

    c = new CampoLinhaTCNumero("Nº Seq. Transmissão", "NU-SEQ-TRANS", 28, 32, "99999");
    camposLinha.add(c);

    c = new CampoLinhaTCNumero("Tipo Form. Transmissão", "IN-TP-FORM-TRANS", 33, 37, "99999");
    camposLinha.add(c);

    // This is the field reconheceLinhaAFundo finds by name; it moved from columns 48 to 61 in
    // v1.00 to columns 38 to 51 here.
    c = new CampoLinhaTCDataHora("Data/Hora Recepção", "DA-RECEPCAO-TRANS", 38, 51, "yyyyMMddhhmmss");
    camposLinha.add(c);

    c = new CampoLinhaTCNumero("Cód. UA Jurisdição", "CO-UA-JURIS-TRANS", 52, 58, "9999999");
    camposLinha.add(c);

    c = new CampoLinhaTCAlfa("Origem Recepção",	"IN-ORIGEM-RECEPCAO-TRANS", 59, 59, 'l');
    camposLinha.add(c);

    c = new CampoLinhaTCAlfa("Origem Transmissão",	"IN-ORIGEM-TRANSMISSAO-TRANS", 60, 60, 'l');
    camposLinha.add(c);

    c = new CampoLinhaTCDataHora("Data/Hora Transmissão MainFrame", "DA-TRANSMISSAO-GP-TRANS", 61, 74, "yyyyMMddhhmmss");
    camposLinha.add(c);

    c = new CampoLinhaTCAlfa("UF Transmissão",	"IN-UF-TRANS", 75, 76, 'l');
    camposLinha.add(c);

    c = new CampoLinhaTCNumero("Nº assinatura eletr. transmissão", "NU-ASSINATURA-ELETRONICA-TRANS", 77, 86, "9999999999");
    camposLinha.add(c);

    c = new CampoLinhaTCNumero("Tipo Contribuinte", "IN-TIPO-CONTRIBUINTE-TRANS", 87, 87, "9");
    camposLinha.add(c);

    //Opcional: vazio ou zerado
    c = new CampoLinhaTCCPFCGC("CPF/CNPJ Certificado Digital", "NU-CPF-CNPJ-CERT-DIG-TRANS", 88, 101
														,CampoLinhaTCCPFCGC.TipoConteudo.CONTEM_CGC);
		((CampoLinhaTCCPFCGC)c).setAceitarMesmoFalhandoCasoSejaNumerico(true
							, AvisoInterpretacao.TipoSeveridade.SEV_GRAVISSIMO);
		// The certificate CPF/CNPJ is declared optional, with two listed values: an empty string
		// and fourteen zeros, matching the 14-column width from 88 to 101.
		c.setOpcional(true, new String[]{"", "00000000000000"});
    camposLinha.add(c);

    c = new CampoLinhaTCNumero("Task Transmissão", "IN-TASK-TRANS", 102, 103, "99");
    camposLinha.add(c);

    // Free-text span of 250 characters: 353 − 104 + 1.
    c = new CampoLinhaTCAlfa("Info Multa Transmissão",	"NO-INFO-MULTA-TRANS", 104, 353, 'l');
    camposLinha.add(c);

    c = new CampoLinhaTCAlfa("IP Transmissão Internet",	"IP-TRANS-INTERNET", 354, 368, 'l');
    camposLinha.add(c);

    c = new CampoLinhaTCAlfa("IP Local",	"IP-LOCAL", 369, 383, 'l');
    camposLinha.add(c);
  }


  /**
   * Reconhecedor de linha; reconhecedor próprio do interpretador
   */
  public boolean reconheceLinha(String linha, IStringsLookAhead lookAheadLines) {
    // Matches on the "CT" prefix alone; v1.00 and v3.0.0 headers share that prefix, so this check
    // alone cannot tell the versions apart.
    return linha.startsWith(COMECO_LINHA);
  }



	//Reconhece pelo início da linha e pela data/hora de recepção válida
  public boolean reconheceLinhaAFundo(String linha, IStringsLookAhead lookAheadLines) {
		// True only for a "CT" line whose reception date/time in columns 38 to 51 interprets; the
		// date is not parsed when the prefix does not match.
		try {
			if (   reconheceLinha(linha, lookAheadLines)
						&& camposLinha.getCampoByName("DA-RECEPCAO-TRANS").interpreta(linha, lookAheadLines)) {

				return true;
			}
			return false;

		}
		catch (ExcecaoInterpretacao e) {
			// An interpretation exception makes the line count as not recognized rather than
			// aborting the caller.
			return false;
		}
	}

}

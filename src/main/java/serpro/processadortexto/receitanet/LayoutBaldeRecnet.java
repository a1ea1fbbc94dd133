package serpro.processadortexto.receitanet;

import serpro.processadortexto.AvisoInterpretacao;
import serpro.processadortexto.ErroInterpretacao;
import serpro.processadortexto.ExcecaoInterpretacao;
import serpro.processadortexto.IStringsLookAhead;
import serpro.processadortexto.InterpretadorLinhaTexto;
import serpro.processadortexto.LayoutTexto;

/*
O layout 0100 é para o DNFv100, e o 0300 para o DNFv300

Nesse arquivo Balde da Receita, cada sequência é encapsulada por um header(CT) e um footer(T9).
Transições aceitas:
	-início -> CT
	-CT -> T9
	-T9 -> CT
*/
public abstract class LayoutBaldeRecnet extends LayoutTexto {

  /**
   * Created by a field initializer, which runs before the constructor body, so it is already
   * non-null when it is added to the interpreter list.
   */
  public RecNet0100_InterpretadorFootBalde regT9 = new RecNet0100_InterpretadorFootBalde("TipoLinha[T9]");

  /*
  Header (CT) do balde, definido pela subclasse
  */
  public abstract InterpretadorLinhaTexto getRegCT(); //O concreto vai instanciar e retornar sempre o mesmo


  /**
   * Construtor da classe. Já vem com os interpretadores desse layout instanciados.
   */
  public LayoutBaldeRecnet(String nome) {
    super(nome);

    //Inicializa o array de interpretadores de Linha
    interpretadores.add(getRegCT());    //Singleton no filho
    interpretadores.add(regT9);
  }


	/**
	 * Returns null when no interpreter claims the line. Otherwise only start->CT, CT->T9 and
	 * T9->CT are accepted, so two CT or two T9 in a row, or a leading T9, raise a structural
	 * error.
	 */
	protected InterpretadorLinhaTexto doElegeInterpretador(String linha, IStringsLookAhead lookAheadLines)
																																throws ExcecaoInterpretacao {
		InterpretadorLinhaTexto rtn = interpretadores.elegeReconhecedorLinha(linha, lookAheadLines);
		if (rtn==null) {
			return null;
		}
		setAcrescentarAvisosMesmoHavendoErro(true);
		setTipoAcaoLinhaEmBranco(TipoAcaoLinhaEmBranco.PROCESSAR);	//Neste layout não pode ignorar qualquer uma

		//Controle de estado
		boolean transicaoValida = false;
		if (ultEstado == null) {
			if (rtn == getRegCT()) {  	//Header
				transicaoValida = true;
			}
		}
		else if (ultEstado == getRegCT()) {
			if (rtn == regT9) {  	//Footer da sequência
				transicaoValida = true;
			}
		}
		else if (ultEstado == regT9) {			//Recomeçou
			if (rtn == getRegCT()) {  	//Header
				transicaoValida = true;
			}
		}
		if (!transicaoValida) {
			throw new ErroInterpretacao(montaMensagemDeTransicaoInvalida(ultEstado, rtn), ExcecaoInterpretacao.TipoExcecao.ESTRUTURAL
																					,montaMensagemDeTransicaoInvalida(ultEstado, rtn));
		}

		return rtn;
	}

	/**
	 * Nesse layout só o tipo da linha importa; não há layout interno em andamento.
	 */
  protected void doProcessaLinha(InterpretadorLinhaTexto interpretadorEleito, String linha, IStringsLookAhead lookAheadLines)
																								throws ExcecaoInterpretacao {
		setLayoutInternoAtual(null);
  }



	/**
	 * Avisa caso o balde não tenha terminado com o footer (T9)
	 */
	public void doSinalizaFechamentoEncapsulamento() throws ExcecaoInterpretacao {
		super.doSinalizaFechamentoEncapsulamento();
		// This also warns when no line was recognized at all, because ultEstado is then still
		// null. It is a warning, not an error.
		if (ultEstado != regT9) {
			adicionaAviso(new AvisoInterpretacao("Não detectado final (T9)", "Não detectado final (T9)"));
		}
	}


  public boolean reconheceInicioLayout(String linha, IStringsLookAhead lookAheadLines) {
    return getRegCT().reconheceLinhaAFundo(linha, lookAheadLines);
  }


  protected boolean isEstadoInicial(InterpretadorLinhaTexto estado) {
    if (estado == getRegCT()) {
      return true;
    }
    return false;
  }

  protected boolean isEstadoFinal(InterpretadorLinhaTexto estado) {
    if (estado == regT9) {
      return true;
    }
    return false;
  }

  protected boolean isEstadoPassivelEleicaoLayoutInterno(InterpretadorLinhaTexto estado) {
		if (estado == getRegCT()) {
      return true;
    }
    return false;
  }

}

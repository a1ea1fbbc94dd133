/*
 * Represents a warning-level interpretation exception whose severity grade is recomputed as child
 * exceptions are attached. Severity levels carry numeric grades (1, 5, 10, 15) that the merging
 * methods compare. getSeveridade reports the grade, and toString(int) prints the warning and then
 * each child, indented two more spaces per level.
 */
package serpro.processadortexto;

import serpro.util.UtilitariosStrings;

public class AvisoInterpretacao extends ExcecaoInterpretacao {
	
	/**
	 * Levels are compared by getGrau, not by declaration order, and toString gives the label
	 * printed in messages.
	 */
	public enum TipoSeveridade {
		SEV_LEVE(1, "Leve"),
		SEV_MEDIA(5, "Média"),
		SEV_GRAVE(10, "Grave"),
		SEV_GRAVISSIMO(15, "Gravíssimo");
		private final int grau;
		private final String descricao;
		private TipoSeveridade(int grau, String descricao) {
			this.grau = grau;
			this.descricao = descricao;
		}
		public int getGrau() {
			return grau;
		}
		@Override
		public String toString() {
			return descricao;
		}
	}
	
	/**
	 * The adicionaSubExcecao overloads never lower this object's level, though the field is public
	 * and can be set directly.
	 */
	public TipoSeveridade severidadeAviso;
	
	public AvisoInterpretacao(String aviso, TipoExcecao tipo, TipoSeveridade severidade, String agrupamento) {
		this(aviso, tipo, severidade, agrupamento, null);
	}
	
	public AvisoInterpretacao(String aviso, String agrupamento, CampoLinha campoCausador) {
		this(aviso, TipoExcecao.NAO_DEFINIDO, TipoSeveridade.SEV_LEVE, agrupamento, campoCausador);
	}
	
	public AvisoInterpretacao(String aviso, String agrupamento) {
		this(aviso, TipoExcecao.NAO_DEFINIDO, TipoSeveridade.SEV_LEVE, agrupamento, null);
	}
	
	public AvisoInterpretacao(String aviso, TipoExcecao tipo, TipoSeveridade severidade, String agrupamento, CampoLinha campoCausador) {
		super(aviso, tipo, agrupamento, campoCausador);
		this.severidadeAviso = severidade;
	}
	
	@Override
	public void adicionaSubExcecao(ExcecaoInterpretacao subExcecao) {
		super.adicionaSubExcecao(subExcecao);
		// A warning child raises this severity only when its grade is higher; an error child raises
		// it to at least SEV_GRAVE.
		if (subExcecao instanceof AvisoInterpretacao && severidadeAviso.getGrau() < ((AvisoInterpretacao) subExcecao).severidadeAviso.getGrau())
			severidadeAviso = ((AvisoInterpretacao) subExcecao).severidadeAviso;
		else 
			if (subExcecao instanceof ErroInterpretacao && severidadeAviso.getGrau() < TipoSeveridade.SEV_GRAVE.getGrau()) severidadeAviso = TipoSeveridade.SEV_GRAVE;
	}

	/**
	 * An explicit severity can raise this warning's level, and it always overwrites a warning
	 * child's own level, even downward: with this at SEV_LEVE, a SEV_GRAVE child and SEV_MEDIA
	 * passed, both end as SEV_MEDIA.
	 */
	public void adicionaSubExcecao(ExcecaoInterpretacao subExcecao, TipoSeveridade severidade) {
		super.adicionaSubExcecao(subExcecao);
		if (severidadeAviso.getGrau() < severidade.getGrau()) severidadeAviso = severidade;
		if (subExcecao instanceof AvisoInterpretacao) {
			((AvisoInterpretacao) subExcecao).severidadeAviso = severidade;
		}
	}

	@Override
	public String toString(int identacao) {
		
		// When the inherited prefix flag is off, only the message is printed, without the severity
		// label.
		String result = UtilitariosStrings.makeString(' ', identacao) + 
							(prefixarExcecoesComERROouAVISO ? "Aviso [" + getMessage() + "][sev." + severidadeAviso +"]" : getMessage());
		if (subExcecoes != null && subExcecoes.size() > 0) {
			for (ExcecaoInterpretacao ei : subExcecoes) {
				result += "\n" + ei.toString(identacao + 2);
			}
		}
		
		return result;
		
	}
	
	@Override
	public int getSeveridade() {
		// A null severity counts as SEV_LEVE, grade 1.
		return (severidadeAviso != null ? severidadeAviso : TipoSeveridade.SEV_LEVE).getGrau();
	}
	
}

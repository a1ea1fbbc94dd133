package serpro.exemplo;

import java.io.File;
import java.util.List;

import serpro.processadortexto.ExcecaoInterpretacao;
import serpro.processadortexto.IStringsLookAhead;
import serpro.processadortexto.receitanet.LayoutBaldeRecnet;
import serpro.processadortexto.receitanet.LayoutBaldeRecnetDNF0100;
import serpro.processadortexto.receitanet.LayoutBaldeRecnetDNF0300;
import serpro.processadortexto.utilarquivo.ProcessadorLinhasArqTexto_2;
import serpro.util.threads.ThreadRunnable;

/**
 * Exemplo: verifica um arquivo "balde" do ReceitaNet linha a linha, numa tarefa de segundo plano,
 * imprimindo os erros e avisos de cada linha e, ao final, a quantidade de linhas e de erros.
 * <p>
 * Uso: java serpro.exemplo.VerificadorBaldeRecnet arquivo [0100]<br>
 * Com "0100" usa o layout DNF v1.00; senão, o DNF v3.00.
 */
public class VerificadorBaldeRecnet extends ProcessadorLinhasArqTexto_2 {

	private final LayoutBaldeRecnet layout;
	private int qtdErros = 0;

	public VerificadorBaldeRecnet(File arquivo, LayoutBaldeRecnet layout) {
		super(null, null, 1000, arquivo, null);
		this.layout = layout;
	}

	private void imprime(String onde, List<ExcecaoInterpretacao> erros) {
		if (erros != null) {
			qtdErros += erros.size();
			for (ExcecaoInterpretacao e : erros)
				System.out.println(onde + ": " + e);
		}
		if (layout.getAviso() != null)
			System.out.println(onde + ": " + layout.getAviso());
	}

	@Override
	public void processaLinha(String linha, IStringsLookAhead lookAhead) {
		imprime("Linha " + getLinhaAtual(), layout.interpretaRetornandoErro(linha, lookAhead));
	}

	@Override
	public void finalizacaoComSucesso() {
		imprime("Fechamento", layout.sinalizaFechamentoEncapsulamentoRetornandoErro());
		System.out.println(layout.getNome() + ": " + getLinhaAtual() + " linha(s), " + qtdErros + " erro(s)");
	}

	@Override
	public void finalizacaoCancelamento() {
		System.out.println("Verificação cancelada");
	}

	@Override
	public void finalizacaoErro() {
	}

	// O erro é impresso aqui, que roda também quando o arquivo não pode ser aberto em
	// inicializacao, caso em que finalizacaoErro não é chamado.
	@Override
	protected void finalizacao() {
		if (error != null)
			System.out.println("Verificação interrompida: " + error);
	}

	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("Uso: java serpro.exemplo.VerificadorBaldeRecnet arquivo [0100]");
			System.exit(2);
		}
		LayoutBaldeRecnet layout = (args.length > 1 && args[1].equals("0100")) ? new LayoutBaldeRecnetDNF0100()
				: new LayoutBaldeRecnetDNF0300();
		VerificadorBaldeRecnet verificador = new VerificadorBaldeRecnet(new File(args[0]), layout);
		new ThreadRunnable(verificador).start();
		verificador.esperaFinalizacao();
		System.exit(verificador.error == null ? 0 : 1);
	}
}

/*
 * Emits a running counter through the numeric field's formatting. Each getConteudoPreenchido call
 * writes the current number and then increments it, and reset returns the counter to nroInicial.
 */
package serpro.geradortexto;

public class CampoLinhaTCOutIncremental extends CampoLinhaTCOutNumerico {
    private final long nroInicial;
    private long numeroAtual;

    public CampoLinhaTCOutIncremental(String nome, String alias, int iniCol, int fimCol,
                                      String mascaraSaidaNumero, long nroInicial) {
        super(nome, alias, iniCol, fimCol, mascaraSaidaNumero);
        this.nroInicial = nroInicial;
        // Seeds the counter, so the first output is nroInicial.
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        numeroAtual = nroInicial;
        setConteudo(numeroAtual);
    }

    @Override
    public String getConteudoPreenchido() {
        setConteudo(numeroAtual);
        setConteudoConstante(numeroAtual);
        String result = super.getConteudoPreenchido();
        // The increment comes after formatting, so each call outputs the number it started with.
        numeroAtual++;
        return result;
    }

    @Override
    public boolean ehNulo() {
        // The counter always holds a value, so this field is never reported as null.
        return false;
    }
    
    @Override
    protected boolean aliasDeveSerUsadoParaConsultaRecordSet(){
        return false;
    }
}

/*
 * Builds request envelopes for the access-control protocol and returns each one as a string
 * produced by EnvioSerializator. Each simular method fills one Envio subtype with a command code
 * from TipoRequisicao, the target equipment uid and its own data, then passes it through the
 * private serialize helper, which turns any serialization exception into an empty string. The
 * index field is the shared state: most methods take their request id from it and advance it,
 * while login takes no id and the status query takes its id from the caller.
 */
package br.com.selnolix.core.util;

import br.com.selnolix.core.pojo.commom.Digital;
import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.commom.Equipamento;
import br.com.selnolix.core.pojo.commom.FaixaHorario;
import br.com.selnolix.core.pojo.commom.PeriodoAcesso;
import br.com.selnolix.core.pojo.envio.EnvioAjusteRelogio;
import br.com.selnolix.core.pojo.envio.EnvioCapturaTemplate;
import br.com.selnolix.core.pojo.envio.EnvioConfiguracaoCatraca;
import br.com.selnolix.core.pojo.envio.EnvioDigitalPanico;
import br.com.selnolix.core.pojo.envio.EnvioExclusaoUsuario;
import br.com.selnolix.core.pojo.envio.EnvioFormatacao;
import br.com.selnolix.core.pojo.envio.EnvioLeituraVersao;
import br.com.selnolix.core.pojo.envio.EnvioListaDispositivo;
import br.com.selnolix.core.pojo.envio.EnvioListaStatusComandos;
import br.com.selnolix.core.pojo.envio.EnvioLogin;
import br.com.selnolix.core.pojo.envio.EnvioPedidoEvento;
import br.com.selnolix.core.pojo.envio.EnvioStatusComando;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;

import java.util.List;

public class Simulador {

    /**
     * Next request id to hand out. Each id-taking method reads it and then increments it. Example:
     * new Simulador(10) followed by simularHora and simularVersao gives ids 10 and 11, and index
     * ends at 12.
     */
    public long index;

    /**
     * position becomes the first id handed out by an id-taking method.
     */
    public Simulador(long position) {
        index = position;
    }

    public String simularLogin(String login, String senha, boolean eventos) {
        EnvioLogin envio = new EnvioLogin();
        // Login takes no id from the counter.
        envio.setComando(TipoRequisicao.COD_LOGIN);
        envio.setEscutarEventos(eventos);
        envio.setLogin(login);
        envio.setSenha(senha);
        return serialize(envio);
    }

    public String simularCadastroEquipamentos(List<Equipamento> equipamentos) {
        EnvioListaDispositivo envio = new EnvioListaDispositivo();
        // The equipment is copied one by one into the envelope's own list. A null list throws
        // NullPointerException here, before any id is taken. An empty list still yields an
        // envelope and consumes an id.
        for(Equipamento eqp : equipamentos) {
            envio.getEquipamentos().add(eqp);
        }
        envio.setComando(TipoRequisicao.COD_CADASTRAR_PA);
        // Post-increment: the envelope gets the current value and the counter moves on by one.
        envio.setId(index ++);
        return serialize(envio);
    }

    /**
     * The id comes from the caller's text, not from index, so index is left unchanged. For
     * example, "42" gives an envelope with id 42.
     */
    public String simularStatusComando(String idComando) {
        EnvioStatusComando envio = new EnvioStatusComando();
        envio.setComando(TipoRequisicao.COD_STATUS_COMANDO);
        try {
            // Null or non-numeric text is swallowed, so the id keeps whatever value
            // EnvioStatusComando already held, and the envelope is still serialized.
            envio.setId(Long.parseLong(idComando));
        }catch (Exception e) {
        }
        return serialize(envio);
    }

    public String simularPedidoEvento(String uid, Long posicao) {
        EnvioPedidoEvento envio = new EnvioPedidoEvento();
        envio.setComando(TipoRequisicao.COD_LEITURA_EVENTOS);
        envio.setId(index ++);
        envio.setEquipamento(uid);
        envio.setPosicao(posicao);
        return serialize(envio);
    }

    /****************************paramentro uid equipamento******************************/

    private String serialize(Envio envio) {
        try {
            return EnvioSerializator.serialize(envio);
        }catch (Exception e) {
            return "";
        }
    }

    /**
     * Like simularHora, simularCapturaTemplate and simularVersao below, this sets only a command
     * code, a fresh id and the uid. Only the Envio subtype that is created differs between them.
     */
    public String simularFormatacao(String uid) {
        Envio envio = new EnvioFormatacao();
        envio.setComando(TipoRequisicao.COD_RESET);
        envio.setId(index ++);
        envio.setEquipamento(uid);
        return serialize(envio);
    }

    public String simularHora(String uid) {
        Envio envio = new EnvioAjusteRelogio();
        envio.setComando(TipoRequisicao.COD_AJUSTAR_HORA);
        envio.setId(index ++);
        envio.setEquipamento(uid);
        return serialize(envio);
    }

    public String simularCapturaTemplate(String uid) {
        Envio envio = new EnvioCapturaTemplate();
        envio.setComando(TipoRequisicao.COD_CAPTURAR_TEMPLATE);
        envio.setId(index ++);
        envio.setEquipamento(uid);
        return serialize(envio);
    }

    public String simularVersao(String uid) {
        Envio envio = new EnvioLeituraVersao();
        envio.setComando(TipoRequisicao.COD_LEITURA_VERSAO);
        envio.setId(index ++);
        envio.setEquipamento(uid);
        return serialize(envio);
    }

    /**
     * If identificador is not a valid long, it is left unset. An id is still consumed, and the
     * envelope is still serialized with command COD_ENVIAR_TEMPLATE.
     */
    public String simularPanico(String uid, String identificador, Digital template) {
        EnvioDigitalPanico envio = new EnvioDigitalPanico();
        envio.setComando(TipoRequisicao.COD_ENVIAR_TEMPLATE);
        try {
            envio.setIdentificador(Long.valueOf(identificador));
        }catch (Exception e) {
        }
        envio.setDigital(template);
        envio.setId(index ++);
        envio.setEquipamento(uid);
        return serialize(envio);
    }

    public String simularConfiguracaoCatraca(String uid, String modelo, String giro) {
        EnvioConfiguracaoCatraca envio = new EnvioConfiguracaoCatraca();
        // The id is taken before either conversion, so bad input still consumes it. Each parse is
        // guarded separately: modelo "2" with giro "x" sends modelo 2 and leaves sentidoGiro
        // unset.
        envio.setId(index ++);
        envio.setComando(TipoRequisicao.COD_CONFIG_CATRACA);
        envio.setEquipamento(uid);
        try {
            envio.setModelo(Integer.parseInt(modelo));
        }catch (Exception e) {}
        try {
            envio.setSentidoGiro(Integer.parseInt(giro));
        }catch (Exception e) {}
        return serialize(envio);
    }

    public String simularExclusao(String uid, String versao, String identificador) {
        EnvioExclusaoUsuario envio = new EnvioExclusaoUsuario();
        envio.setComando(TipoRequisicao.COD_EXCLUSAO_PESSOA);
        // The identificador is passed as the raw string here, while simularPanico and
        // simularUsuario convert it to Long first.
        envio.setIdentificador(identificador);
        envio.setId(index ++);
        envio.setEquipamento(uid);
        // This parse is not guarded. A null or non-numeric versao throws out of the method after
        // the id was already taken, and nothing is serialized. A value such as "1.5" becomes 1.5.
        envio.setVersaoFirmware(Double.parseDouble(versao));
        return serialize(envio);
    }

    /**
     * No equipment uid is set, since the request concerns the server's command list as a whole
     * rather than one device.
     */
    public String simularListaComandosEmExecucao() {
        EnvioListaStatusComandos comandos = new EnvioListaStatusComandos();
        comandos.setComando(TipoRequisicao.COD_LISTA_COMANDO_PROCESSAMENTO);
        comandos.setId(index ++);
        return serialize(comandos);
    }

    /**
     * Builds the user registration envelope. The id is consumed first, so every later failure
     * still uses up that number.
     */
    public String simularUsuario(String uid, String versao, String identificador, String nome, String cartao,
                                 String cartaoAnt, String senha, String matricula, PeriodoAcesso periodo, List<FaixaHorario> faixas,
                                 List<Digital> digitais, boolean mestre, String sentidoColeta, boolean bloqueioTrinco) {
        EnvioUsuario envio = new EnvioUsuario();
        envio.setId(index ++);
        envio.setComando(TipoRequisicao.COD_CADASTRAR_USUARIO);
        // Each conversion is guarded on its own, so one can fail while the other is kept.
        try {
            envio.setIdentificador(Long.valueOf(identificador));
        }catch (Exception e) {}
        try {
            envio.setSentidoColetaCartao(Integer.valueOf(sentidoColeta));
        }catch (Exception e) {}
        envio.setNome(nome);
        envio.setMatricula(matricula);
        envio.setSenha(senha);
        envio.setCartaoAtual(cartao);
        envio.setCartaoAntigo(cartaoAnt);
        envio.setDigitais(digitais);
        envio.setPeriodoAcesso(periodo);
        envio.setFaixasDeHorario(faixas);
        envio.setEquipamento(uid);
        // Same unguarded parse as in simularExclusao. A bad versao throws after the id and the
        // earlier fields were set, so no string is returned.
        envio.setVersaoFirmware(Double.parseDouble(versao));
        envio.setBloqueioFechaduraTrancada(bloqueioTrinco);
        envio.setMestre(mestre);
        return serialize(envio);
    }
}

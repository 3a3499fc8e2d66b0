/*
 * Answers status queries for sent commands and persists replies through RespostaDAO. getStatus
 * looks first in the TCP send queue, then the XBee queue, then the saved replies, and reports an
 * unknown status when none has the id. Saved replies are held as an id-keyed map capped at
 * MAX_LENGTH entries, so each addResposta rewrites at most that many, dropping the oldest.
 */
package br.com.selnolix.core.service;

import br.com.selnolix.core.dao.RespostaDAO;
import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.lista.ListaEnvioTCP;
import br.com.selnolix.core.pojo.lista.ListaEnvioXbee;
import br.com.selnolix.core.pojo.lista.ListaResposta;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.util.Erros;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RespostaService {

	private static final int MAX_LENGTH = 500;
	
	@Autowired
    private RespostaDAO respostaDAO;
	
	public RespostaComando getStatus(Envio envio){
        // The first entry with an equal id wins. Waiting and processing map to their own codes,
        // and any other status is reported as COD_SUCESSO.
        for(Envio aux : ListaEnvioTCP.getInstance()){
            if(envio.getId().equals(aux.getId())){
                if(aux.getStatus() == Envio.AGUARDANDO){
                    return new RespostaComando(aux, Erros.COD_AGUARDANDO);
                }else if(aux.getStatus() == Envio.PROCESSANDO){
                    return new RespostaComando(aux, Erros.COD_PROCESSANDO);
                }else{
                    return new RespostaComando(aux, Erros.COD_SUCESSO);
                }
            }
        }
        for(Envio aux : ListaEnvioXbee.getInstance()){
            if(envio.getId().equals(aux.getId())){
                if(aux.getStatus() == Envio.AGUARDANDO){
                    return new RespostaComando(aux, Erros.COD_AGUARDANDO);
                }else if(aux.getStatus() == Envio.PROCESSANDO){
                    return new RespostaComando(aux, Erros.COD_PROCESSANDO);
                }else{
                    return new RespostaComando(aux, Erros.COD_SUCESSO);
                }
            }
        }
        // não está mais nas filas de envio: procura nas respostas salvas
        RespostaComando aux = lerMapaRespostasSalvas().get(envio.getId());
        if(aux != null){
            return aux;
        }
        return new RespostaComando(envio, Erros.COD_STATUS_DESCONHECIDO);
    }

	public void salvarListaRespostas(List<RespostaComando> respostas){
		respostaDAO.salvarListaRespostas(respostas);
	}

	public List<RespostaComando> lerListaRespostas(){
		return respostaDAO.lerListaRespostas();
	}
        
        /**
         * Reads the whole saved list, adds or replaces this id, and writes it back. An existing id
         * keeps its original position. Synchronized with the read, so two threads storing a reply
         * at once do not overwrite each other's.
         */
        public synchronized void addResposta(RespostaComando respostaComando){
            // The reply is also added to the in-memory ListaResposta singleton before the file is
            // rewritten.
            ListaResposta.getInstance().add(respostaComando);
            LinkedHashMap<Long, RespostaComando> map = lerMapaRespostasSalvas();
            // Example: 500 saved replies plus a new id make 501 entries, so the oldest is evicted
            // and 500 are written back.
            map.put(respostaComando.getId(), respostaComando);
            salvarListaRespostas(new ArrayList<RespostaComando>(map.values()));
        }
        
        public synchronized LinkedHashMap<Long, RespostaComando> lerMapaRespostasSalvas() {
            // mantém apenas as MAX_LENGTH respostas mais recentes
            LinkedHashMap<Long, RespostaComando> mapa = new LinkedHashMap<Long, RespostaComando>(MAX_LENGTH) {
                private static final long serialVersionUID = 1L;
                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, RespostaComando> eldest) {
                    // This is checked after each put: once the map passes 500, the first-inserted
                    // entry goes, so from a saved list of 600 only the last 500 remain.
                    if (size() > MAX_LENGTH) {
                        return true;
                    }
                    return false;
                }
            };
            List<RespostaComando> respostas = lerListaRespostas();
            for (RespostaComando respostaComando : respostas){
                // A repeated id in the stored list keeps its first position but takes the later
                // value.
                mapa.put(respostaComando.getId(), respostaComando);
            }
            return mapa;
        }
}

/*
 * Converts user, card, fingerprint and clock data into arrays of int values laid out field by
 * field for device frames. Small helpers each turn one field into a segment, most of them of fixed
 * length, and the converter methods join the segments in protocol order with Utils.merge, so the
 * order of the merge calls fixes the layout. User identifiers go through formatarIdUsuario first,
 * and its padding depends on the device type.
 */
package br.com.selnolix.core.util;

import br.com.selnolix.core.pojo.commom.Digital;
import br.com.selnolix.core.pojo.envio.EnvioDigital;
import br.com.selnolix.core.pojo.envio.EnvioDigitalPanico;
import br.com.selnolix.core.pojo.envio.EnvioExclusaoUsuario;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;

import java.text.Normalizer;

import org.joda.time.DateTime;

public class Conversor {

	/**
	 * Builds seven values from the current local time: day, month, the year split by 256 into a
	 * high and low part, then hour, minute and second; a year value of 2050 gives 8 and 2.
	 */
	public static int[] converterHora() {
		int[] hora = new int[7];

		DateTime dt = new DateTime();
		hora[0] = dt.getDayOfMonth();
		hora[1] = dt.getMonthOfYear();
		hora[2] = (dt.getYear() / 256);
		hora[3] = dt.getYear() % 256;
		hora[4] = dt.getHourOfDay();
		hora[5] = dt.getMinuteOfHour();
		hora[6] = dt.getSecondOfMinute();
		return hora;
	}

	public static int[] idUsuarioToIntArray(String cpf) throws NumberFormatException {

		// The id must be all digits within long range, or NumberFormatException is thrown;
		// Utils.longToIntArray spreads the number over five values.
		return Utils.longToIntArray(Long.parseLong(cpf), 5);
	}

	public static int[] getCartaoArray(String cartao, int qtdBytesCartao) {
		int[] retorno = new int[qtdBytesCartao];
		for(int i = 0; i < qtdBytesCartao; i++) {
			retorno[i] = 0;
		}
		
		// Leading '0' characters are skipped and the rest are stored as character codes: "00123"
		// with size 10 gives 49, 50, 51 followed by seven zeros. A null or blank card leaves all
		// zeros.
		if (cartao != null && !cartao.trim().isEmpty()) {
			int i = 0;
			while (i < cartao.length() && cartao.charAt(i) == '0'){
				i++;
			}
			
            int j = 0;
            for( ; i < cartao.length(); i++) {
                retorno[j]=cartao.charAt(i);
                j++;
            }
		}
		return retorno;
	}

	public static int[] getMatriculaArray(String matricula) {
		// A null or empty registration yields three zeros; otherwise it must parse as a long.
		if (matricula == null || matricula.equals("")) {
			return new int[3];
		}
		return Utils.longToIntArray(Long.parseLong(matricula), 3);

	}

	public static int[] getNomeArray(String nome) {
		int[] retorno = new int[52];
		if (nome != null) {
			// NFD splits each accented letter into a base letter plus a mark, and the regex strips
			// the marks, so "José" becomes "Jose"; the name is cut at 52 characters and unused
			// slots stay zero.
			String nomeNormalizado = Normalizer.normalize(nome, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]",
					"");
			for (int i = 0; i < nomeNormalizado.length() && i < retorno.length; i++) {
				retorno[i] = nomeNormalizado.charAt(i);
			}
		}
		return retorno;
	}

	public static int[] getSenhaUsuarioArray(String senha) {
		if (senha == null || senha.equals("")) {
			return new int[3];
		}
		// A null or empty password gives three zeros; otherwise it must be numeric and is encoded
		// as BCD.
		return Utils.DecToBCDArray(Long.parseLong(senha));
	}

	public static int[] getDigitalArray(String template) {
		
		int[] digitais = new int[803];
		
		int i = 0;
		// Each pair of hex digits becomes one value, so "0AFF" gives 10 and 255; the template must
		// have an even length of at most 1606 characters, and unused slots of the 803 stay zero.
		for(int j = 0; j < template.length() ; j = j+2){
			digitais[i] = Integer.parseInt(template.substring(j, j+2),16);
			i++;
		}
		
		return digitais;
	}

	public static int[] toIntArray(String string) {
		int[] retorno = new int[string.length()];
		for(int i = 0; i < string.length(); i++) {
			retorno[i] = string.charAt(i);
		}
		
		return retorno;
	}

	/**
	 * The fixed part is 52 name, 5 id, 2 flag and direction, 2 padding, 20 card, 3 registration
	 * and 1 master value, 85 in all; then come the password, the controller restrictions and one
	 * 803-value block per fingerprint.
	 */
	public static int[] converterUsuario(EnvioUsuario envioUsuario, int tipoDispositivo) {
		String id = formatarIdUsuario(envioUsuario.getIdentificador().toString(), tipoDispositivo);

		// Nome
		int[] protocolo = Conversor.getNomeArray(envioUsuario.getNome());

		// ID usuario
		protocolo = Utils.merge(protocolo, Conversor.idUsuarioToIntArray(id));

		// Flag Visitente
		// Sentido
		protocolo = Utils.merge(protocolo,
				new int[]{ envioUsuario.isVisitante() ? 1 : 0, envioUsuario.getSentidoColetaCartao().intValue()});

		// Padding
		protocolo = Utils.merge(protocolo, new int[2]);

		// From firmware 4 the 20 card slots hold an old and a current card of 10 each, and the old
		// card falls back to the current one when absent; earlier firmware sends only the current
		// card, in 20 slots.
		if (envioUsuario.getVersaoFirmware() >= 4){
			String cartaoAntigo = envioUsuario.getCartaoAntigo();
			if(cartaoAntigo == null || cartaoAntigo.isEmpty()) {
				cartaoAntigo = envioUsuario.getCartaoAtual();
			}
			// Cartao antigo
			protocolo = Utils.merge(protocolo, Conversor.getCartaoArray(cartaoAntigo, 10));		
			// Cartao atual
			protocolo = Utils.merge(protocolo, Conversor.getCartaoArray(envioUsuario.getCartaoAtual(), 10));
		} else {
			protocolo = Utils.merge(protocolo, Conversor.getCartaoArray(envioUsuario.getCartaoAtual(), 20));
			
		}
		
		// Matricula
		protocolo = Utils.merge(protocolo, Conversor.getMatriculaArray(envioUsuario.getMatricula()));

		// Mestre
		protocolo = Utils.merge(protocolo, new int[]{envioUsuario.getMestre() ? 1 : 0});

		// Senha do Usuario
		protocolo = Utils.merge(protocolo, Conversor.getSenhaUsuarioArray(envioUsuario.getSenha()));
		
		protocolo = Utils.merge(protocolo, Restricoes.converterControlador(envioUsuario));
		
		if (envioUsuario.getDigitais() != null) {
			for (Digital digital : envioUsuario.getDigitais()) {
				protocolo = Utils.merge(protocolo, Conversor.getDigitalArray(digital.toString()));
			}
			return protocolo;
		}

		return protocolo;
	}
	
	public static int[] converterUsuarioFechadura(EnvioUsuario envioUsuario, int tipoDispositivo) {
		// The lock layout is 52 name, 5 id, 4 padding, 20 card and 7 padding values, followed by
		// the lock restrictions from Restricoes.converter instead of converterControlador.
		String id = formatarIdUsuario(envioUsuario.getIdentificador().toString(), tipoDispositivo);

		// Nome
		int[] protocolo = Conversor.getNomeArray(envioUsuario.getNome());

		// ID usuario
		protocolo = Utils.merge(protocolo, Conversor.idUsuarioToIntArray(id));

		//Padding 4 bytes
		protocolo = Utils.merge(protocolo, new int[4]);
		
		// Cartao atual
		protocolo = Utils.merge(protocolo, Conversor.getCartaoArray(envioUsuario.getCartaoAtual(), 20));
		
		//Padding 3 bytes
		protocolo = Utils.merge(protocolo, new int[3]);
				
		//padding 4 bytes
		protocolo = Utils.merge(protocolo, new int[4]);
		
		protocolo = Utils.merge(protocolo, Restricoes.converter(envioUsuario));

		return protocolo;
	}

	/**
	 * Two leading values, labelled type and index, come before the 5-value id and the 803-value
	 * template, 810 values in all.
	 */
	public static int[] converterEnvioDigital(EnvioDigital envioDigital, int tipoDispositivo) {
		String id = formatarIdUsuario(envioDigital.getIdentificador().toString(), tipoDispositivo);

		// tipo e indice digital
		int[] protocolo = new int[] { 0x01, 0x01 };
		protocolo = Utils.merge(protocolo, Conversor.idUsuarioToIntArray(id));

		protocolo = Utils.merge(protocolo, Conversor.getDigitalArray(envioDigital.getDigital().toString()));

		return protocolo;
	}

	/**
	 * The panic frame has no prefix: the 5-value id and then the template, 808 values.
	 */
	public static int[] converterEnvioDigitalPanico(EnvioDigitalPanico envioDigital, int tipoDispositivo) {
		String id = formatarIdUsuario(envioDigital.getIdentificador().toString(), tipoDispositivo);

		int[] protocolo = Conversor.idUsuarioToIntArray(id);
		protocolo = Utils.merge(protocolo, Conversor.getDigitalArray(envioDigital.getDigital().toString()));

		return protocolo;
	}

	/**
	 * Completa o id com zeros a esquerda; fora da fechadura, inclui tambem o digito verificador
	 * @param id
	 * @return
	 */
	private static String formatarIdUsuario(String id, int tipoDispositivo) {
		// A lock id is left-padded to 11 digits with no check digit, so "123" becomes
		// "00000000123"; other devices pad to 9 digits, "000000123", before Utils.calcDigVerif.
		// Longer ids are not trimmed.
		if(tipoDispositivo == TipoDispositivo.TIPO_FECHADURA) {
			while(id.length() < 11) {
				id = "0"+id;
			}
		} else {
			while(id.length() < 9) {
				id = "0"+id;
			}
			id = Utils.calcDigVerif(id);
		}
		return id;
	}

	public static int[] converterEnvioExclusao(EnvioExclusaoUsuario envio, int tipoDispositivo) {
		int[] protocolo;
		
		// A partir da versão 4 o identificador é enviado como Cartao de 10 bytes
		if(envio.getVersaoFirmware() >= 4) {
			 // From firmware 4 the identifier is sent as a 10-value card with leading zeros
			 // dropped; earlier firmware sends the formatted id as character codes, not as the
			 // five numeric values converterUsuario uses.
			 protocolo = Conversor.getCartaoArray(envio.getIdentificador(), 10);
		} else {
			String id = formatarIdUsuario(envio.getIdentificador().toString(), tipoDispositivo);
			protocolo = Conversor.toIntArray(id);
		}
		
		return protocolo;
	}
}

/*
 * Converts incoming JSON requests into typed command objects and writes command and event objects
 * back to JSON through one shared Gson whose date adapters read two day-first patterns and write
 * the longer one. deserialize parses the text twice, first as the base Envio just to read its
 * command code, then into the subclass that code selects; a null parse or an unmatched code
 * returns a RespostaComando carrying Erros.COD_COMANDO_DESCONHECIDO instead of throwing.
 */
package br.com.selnolix.core.util;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.commom.Evento;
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
import br.com.selnolix.core.pojo.resposta.RespostaComando;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public abstract class EnvioSerializator {

	private static class DateDeserializer implements JsonDeserializer<Date> {

		@Override
		public Date deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
			// Patterns are tried in DATE_FORMATS order and the first to parse wins; since
			// SimpleDateFormat.parse may stop before the end of the text, "25/12/2020 10:30:00"
			// must meet the full pattern first, or "dd/MM/yyyy" would accept it and drop the time.
			for (final String format : DATE_FORMATS) {
				try {
					// A fresh formatter per attempt avoids sharing a SimpleDateFormat, which is
					// not thread-safe, through the static Gson.
					return new SimpleDateFormat(format, Locale.US).parse(jsonElement.getAsString());
				} catch (final ParseException e) {}
			}
			throw new JsonParseException(
					"Unparseable date: \"" + jsonElement.getAsString() + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
		}

	}

	private static class DateSerializer implements JsonSerializer<Date> {

		@Override
		public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
			// Only the full pattern is written, and the deserializer tries that pattern first, so
			// dates round-trip to the second.
			return date == null ? null : new JsonPrimitive(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date));
		}

	}

	/**
	 * DATE_FORMATS is declared below this field but is read only while parsing, after class
	 * initialization has finished.
	 */
	private static Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(Date.class, new DateDeserializer())
			.registerTypeHierarchyAdapter(Date.class, new DateSerializer()).create();

	/**
	 * The base object is used only for getComando and is then discarded; parsing the same text
	 * again into the subclass fills its extra fields. Empty input makes Gson return null, which
	 * skips the switch.
	 */
	public static Envio deserialize(String json) throws Exception {
		final Envio cadastro = gson.fromJson(json, Envio.class);
		if (cadastro != null) {
			switch (cadastro.getComando()) {

			case TipoRequisicao.COD_LOGIN:
				return gson.fromJson(json, EnvioLogin.class);
			case TipoRequisicao.COD_CADASTRAR_USUARIO:
				return gson.fromJson(json, EnvioUsuario.class);
			case TipoRequisicao.COD_ENVIAR_TEMPLATE:
				return gson.fromJson(json, EnvioDigitalPanico.class);
			case TipoRequisicao.COD_EXCLUSAO_PESSOA:
				return gson.fromJson(json, EnvioExclusaoUsuario.class);
			case TipoRequisicao.COD_CAPTURAR_TEMPLATE:
				return gson.fromJson(json, EnvioCapturaTemplate.class);
			case TipoRequisicao.COD_AJUSTAR_HORA:
				return gson.fromJson(json, EnvioAjusteRelogio.class);
			case TipoRequisicao.COD_STATUS_COMANDO:
				return gson.fromJson(json, EnvioStatusComando.class);
			case TipoRequisicao.COD_RESET:
				return gson.fromJson(json, EnvioFormatacao.class);
			case TipoRequisicao.COD_LISTA_COMANDO_PROCESSAMENTO:
				return gson.fromJson(json, EnvioListaStatusComandos.class);
			case TipoRequisicao.COD_LEITURA_EVENTOS:
				return gson.fromJson(json, EnvioPedidoEvento.class);
			case TipoRequisicao.COD_LEITURA_VERSAO:
				return gson.fromJson(json, EnvioLeituraVersao.class);
			case TipoRequisicao.COD_CONFIG_CATRACA:
				return gson.fromJson(json, EnvioConfiguracaoCatraca.class);
			case TipoRequisicao.COD_CADASTRAR_PA:
				return gson.fromJson(json, EnvioListaDispositivo.class);

			}
		}
		// Reached on a null parse or a code with no case; the base object, possibly null, is
		// wrapped with code 101.
		return new RespostaComando(cadastro, Erros.COD_COMANDO_DESCONHECIDO);
	}

	public static String serialize(Envio envio) throws Exception {
		return gson.toJson(envio);
	}

	public static String serialize(Evento evento) throws Exception {
		return gson.toJson(evento);
	}

	private static final String[] DATE_FORMATS = new String[]{ "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy" };

}

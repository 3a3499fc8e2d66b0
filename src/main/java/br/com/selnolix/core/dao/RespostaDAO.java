/*
 * Stores command responses as plain JSON, without encryption, and loads them back through one
 * shared Gson instance whose Date adapters write day/month/year with time and accept that form or
 * a date-only form on reading. Saving replaces the file contents, and loading never returns null.
 */
package br.com.selnolix.core.dao;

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
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class RespostaDAO {

	/**
	 * The patterns are tried in order, so the full date-time pattern wins; a value in the shorter
	 * date-only form fails the first pattern and is parsed by the second.
	 */
	private static final String[] DATE_FORMATS = new String[] {"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"};

	private static class DateDeserializer implements JsonDeserializer<Date> {
		@Override
		public Date deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
			for (String format : DATE_FORMATS) {
				try {
					// A new SimpleDateFormat on each attempt keeps formatter state out of the
					// shared Gson instance, and the first pattern that parses ends the loop.
					return new SimpleDateFormat(format, Locale.US).parse(jsonElement.getAsString());
				} catch (ParseException e) {}
			}
			throw new JsonParseException("Unparseable date: \"" + jsonElement.getAsString()
					+ "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
		}
	}

	private static class DateSerializer implements JsonSerializer<Date> {
		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			// This always writes the first pattern of DATE_FORMATS, so saved values round-trip
			// through the deserializer.
			return src == null ? null : new JsonPrimitive(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(src));
		}
	}

	/**
	 * Hierarchy adapters also cover subclasses of Date.
	 */
	private static Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(Date.class, new DateDeserializer()).
			registerTypeHierarchyAdapter(Date.class, new DateSerializer()).create();

	private static final String path = "rpt.selnolix";

	private static Logger logger = Logger.getLogger(RespostaDAO.class);

	public void salvarListaRespostas(List<RespostaComando> respostas){

		try {
			Files.write(Paths.get(path), gson.toJson(respostas).getBytes());
		} catch (IOException e) {logger.info("[ERRO AO ATUALIZAR LISTA DE RESPOSTAS]");}

	}

	public List<RespostaComando> lerListaRespostas(){

		List<RespostaComando> respostas = null;

		try {
			Type typeResposta = new TypeToken<List<RespostaComando>>(){}.getType();
			String json = new String(Files.readAllBytes(Paths.get(path)));
			respostas = gson.fromJson(json, typeResposta);

		} catch (IOException e) {e.printStackTrace();}

		// The list is still null when the file is missing or unreadable or when parsing yields
		// null, so this gives callers a mutable list.
		if(respostas == null)
			respostas = new LinkedList<RespostaComando>();

		return respostas;
	}
}

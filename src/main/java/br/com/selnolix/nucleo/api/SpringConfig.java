/*
 * Spring configuration registered under the bean name configuracaoJava. It scans
 * br.com.selnolix.core for components and has the Environment injected.
 */
package br.com.selnolix.nucleo.api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration("configuracaoJava")
@ComponentScan("br.com.selnolix.core")
public class SpringConfig {

	@Autowired(required = true)
	Environment env;
	
}

/*
 * Holds a user registration request and validates it before sending. getCodigoValidacao runs its
 * checks in a fixed order and returns the first error code from Erros, or 0 when all pass. It
 * first defers to the inherited checks, then checks firmware version, identifier, name, the
 * optional registration number with its PIN, cards, the master flag and card direction. Last, it
 * delegates to the access period, each fingerprint and each time range. Validation strips leading
 * zeros from matricula and senha in place, so the getters return the trimmed values afterwards.
 */
package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Digital;
import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.commom.FaixaHorario;
import br.com.selnolix.core.pojo.commom.PeriodoAcesso;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnvioUsuario extends Envio {
	private Long identificador;
	private String nome;
	private String matricula;
	private String senha;
	private String cartaoAtual;
	private String cartaoAntigo;
	private Boolean mestre;
	/**
	 * Raw direction code: validation accepts null, 0, 2 or 3, and getSentidoColetaCartao
	 * translates it when read.
	 */
	private Integer sentidoColetaCartao;
	private Boolean bloqueioFechaduraTrancada;
	private PeriodoAcesso periodoAcesso;
	private List<Digital> digitais;
	private List<FaixaHorario> faixasDeHorario;

	@Override
	public int getCodigoValidacao() {
		// A non-zero result from the inherited checks wins, so those errors take precedence over
		// every check below.
		int codValidacao = super.getCodigoValidacao();
		if (codValidacao != 0) {
			return codValidacao;
		}

		if (this.getVersaoFirmware() == null) {
			return Erros.COD_VERSAO_FIRMWARE_OBRIGATORIO;
		}

		if (this.getVersaoFirmware() < 1.0D) {
			return Erros.COD_VERSAO_FIRMWARE_MENOR_IGUAL_ZERO;
		}
		if (this.identificador == null) {
			return Erros.COD_IDENTIFICADOR_OBRIGATORIO;
		}
		// Accepted identifiers run from 1 to 999999999, so at most nine digits.
		if (this.identificador.longValue() < 1L) {
			return Erros.COD_IDENTIFICADOR_MENOR_IGUAL_ZERO;
		}
		if (this.identificador.longValue() > 999999999L) {
			return Erros.COD_IDENTIFICADOR_TAMANHO_EXCEDIDO;
		}
		if ((this.nome == null) || (this.nome.isEmpty())) {
			return Erros.COD_NOME_OBRIGATORIO;
		}
		if (this.nome.length() > 16) {
			return Erros.COD_NOME_TAMANHO_EXCEDIDO;
		}
		System.out.println(this.nome);
		if ((this.matricula != null) && (!this.matricula.isEmpty())) {
			// The field itself is trimmed, so "001234" becomes "1234" (4 characters, accepted),
			// while an all-zero value becomes empty and fails the minimum length.
			while ((!this.matricula.isEmpty()) && (this.matricula.charAt(0) == '0')) {
				this.matricula = this.matricula.substring(1);
			}

			if (this.matricula.length() > 6) {
				return Erros.COD_MATRICULA_TAMANHO_EXCEDIDO;
			}
			if (this.matricula.length() < 4) {
				return Erros.COD_MATRICULA_TAMANHO_NAO_ATINGIDO;
			}

			// Once a registration number is given a PIN is required; it is trimmed the same way
			// and must end up with 4 or 5 characters.
			if ((this.senha == null) || (this.senha.isEmpty())) {
				return Erros.COD_SENHA_OBRIGATORIA;
			}
			while ((!this.senha.isEmpty()) && (this.senha.charAt(0) == '0')) {
				this.senha = this.senha.substring(1);
			}
			if (this.senha.length() > 5) {
				return Erros.COD_SENHA_TAMANHO_EXCEDIDO;
			}
			if (this.senha.length() < 4) {
				return Erros.COD_SENHA_TAMANHO_NAO_ATINGIDO;
			}

			// Parsing comes after the length checks, so a 7-character non-numeric value reports
			// the length error, not the invalid value.
			try {
				Integer.parseInt(this.matricula);
			} catch (Exception e) {
				return Erros.COD_MATRICULA_VALOR_INVALIDO;
			}

			try {
				Integer.parseInt(this.senha);
			} catch (Exception e) {
				return Erros.COD_SENHA_VALOR_INVALIDO;
			}
		} else if ((this.senha != null) && (!this.senha.isEmpty())) {
			return Erros.COD_SENHA_SEM_MATRICULA;
		}

		int erro = 0;
		// From firmware 4.0 the current card goes through the mandatory check, and the old card is
		// checked only if that passed; below 4.0 only the old card is checked.
		if (super.getVersaoFirmware() >= 4.0D) {
			erro = Utils.validaCartaoObrigatorio(this.cartaoAtual);
			if (erro == 0) {
				erro = Utils.validaCartaoOpcional(this.cartaoAntigo);
			}
		}
		else {
			erro = Utils.validaCartaoOpcional(this.cartaoAntigo);
		}

		if (erro != 0) {
			return erro;
		}

		// A master user may carry no restriction: any time range, an access period, or the
		// locked-lock block each return COD_MESTRE_COM_BLOQUEIO.
		if ((this.mestre != null) && (this.mestre.booleanValue()) &&
				(((this.faixasDeHorario != null) && (!this.faixasDeHorario.isEmpty())) || (this.periodoAcesso != null)
						|| ((this.bloqueioFechaduraTrancada != null) && (this.bloqueioFechaduraTrancada.booleanValue())))) {
			return Erros.COD_MESTRE_COM_BLOQUEIO;
		}

		// Null and 0 pass; 2 and 3 are the only other accepted codes.
		if ((this.sentidoColetaCartao != null) && (this.sentidoColetaCartao.intValue() != 0)
				&& (!this.sentidoColetaCartao.equals(Integer.valueOf(2))) && (!this.sentidoColetaCartao.equals(Integer.valueOf(3)))) {
			return Erros.COD_SENTIDO_GIRO_DESCONHECIDO;
		}

		if (this.periodoAcesso != null) {
			codValidacao = this.periodoAcesso.getCodigoValidacao();
			if (codValidacao != 0) {
				return codValidacao;
			}
		}

		if (this.digitais != null) {
			// At most 9 fingerprints; each is validated in list order and the first failure is
			// returned.
			if (this.digitais.size() > 9) {
				return Erros.COD_NUMERO_DIGITAIS_EXCEDIDO;
			}
			for (Digital digital : this.digitais) {
				codValidacao = digital.getCodigoValidacao();
				if (codValidacao != 0) {
					return codValidacao;
				}
			}
		}

		if ((this.faixasDeHorario != null) && (!this.faixasDeHorario.isEmpty())) {

			//Verifica se tem 5 faixas em um dia
			Map<Integer, Integer> faixasDia = new HashMap<Integer, Integer>();
			// Every day in FaixaHorario.dias starts at zero so the counts below can be
			// incremented.
			for (Integer dia : FaixaHorario.dias) {
				faixasDia.put(dia, Integer.valueOf(0));
			}
			for (FaixaHorario faixaHorario : this.faixasDeHorario) {
				codValidacao = faixaHorario.getCodigoValidacao();
				if (codValidacao != 0) {
					return codValidacao;
				}
				// Each range is validated before it is counted; the fifth range on the same day
				// returns the count error.
				faixasDia.put(faixaHorario.getDia(), faixasDia.get(faixaHorario.getDia()) + 1);

				if (faixasDia.get(faixaHorario.getDia()) > 4) {
					return Erros.COD_HORARIO_NUM_FAIXAS_EXCEDIDO;
				}
			}
		}

		// At least one means of identification is required: registration number, a fingerprint or
		// the current card. Checked last, so any earlier error is reported first.
		if ((((this.matricula == null) || (this.matricula.isEmpty())) && ((this.digitais == null) || (this.digitais.isEmpty())) && ((this.cartaoAtual == null) || (this.cartaoAtual.isEmpty())))) {
			return Erros.COD_USUARIO_SEM_IDENTIFICACAO_PA;
		}
		return 0;
	}

	public Long getIdentificador() {
		return this.identificador;
	}

	public void setIdentificador(long identificador) {
		this.identificador = Long.valueOf(identificador);
	}

	public String getNome() {
		return this.nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getMatricula() {
		return this.matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public String getSenha() {
		return this.senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getCartaoAtual() {
		return this.cartaoAtual;
	}

	public void setCartaoAtual(String cartao) {
		this.cartaoAtual = cartao;
	}

	public String getCartaoAntigo() {
		return this.cartaoAntigo;
	}

	public void setCartaoAntigo(String cartaoAntigo) {
		this.cartaoAntigo = cartaoAntigo;
	}

	public PeriodoAcesso getPeriodoAcesso() {
		return this.periodoAcesso;
	}

	public void setPeriodoAcesso(PeriodoAcesso periodoAcesso) {
		this.periodoAcesso = periodoAcesso;
	}

	public List<Digital> getDigitais() {
		return this.digitais;
	}

	public void setDigitais(List<Digital> digitais) {
		this.digitais = digitais;
	}

	public List<FaixaHorario> getFaixasDeHorario() {
		// When unset a new empty list is returned, so items added to it are not kept on this
		// object.
		if (this.faixasDeHorario == null) {
			return new ArrayList<FaixaHorario>();
		}
		return this.faixasDeHorario;
	}

	public void setFaixasDeHorario(List<FaixaHorario> faixasDeHorario) {
		this.faixasDeHorario = faixasDeHorario;
	}

	public String toString() {
		return "CADASTRO DE USUARIO";
	}

	/**
	 * Null is stored as 0; a stored 3 is returned as 2 and a stored 2 as 4, so the value read can
	 * differ from the value set, while other values pass through unchanged.
	 */
	public Integer getSentidoColetaCartao() {
		if (this.sentidoColetaCartao == null)
			this.sentidoColetaCartao = Integer.valueOf(0);
		if (this.sentidoColetaCartao.intValue() == 3)
			return Integer.valueOf(2);
		if (this.sentidoColetaCartao.intValue() == 2)
			return Integer.valueOf(4);
		return this.sentidoColetaCartao;
	}

	/**
	 * Tests the stored codes 2 and 3, before the translation done by getSentidoColetaCartao.
	 */
	public boolean isVisitante() {
		if ((this.sentidoColetaCartao != null) && ((this.sentidoColetaCartao.intValue() == 3) || (this.sentidoColetaCartao.intValue() == 2))) {
			return true;
		}
		return false;
	}

	public Boolean getMestre() {
		if (this.mestre == null) {
			this.mestre = Boolean.valueOf(false);
		}
		return this.mestre;
	}

	public void setMestre(Boolean mestre) {
		this.mestre = mestre;
	}

	public Boolean getBloqueioFechaduraTrancada() {
		if (this.bloqueioFechaduraTrancada == null) {
			this.bloqueioFechaduraTrancada = Boolean.valueOf(false);
		}
		return this.bloqueioFechaduraTrancada;
	}

	public void setBloqueioFechaduraTrancada(Boolean bloqueioFechaduraTrancada) {
		this.bloqueioFechaduraTrancada = bloqueioFechaduraTrancada;
	}

	public void setSentidoColetaCartao(Integer sentidoColetaCartao)
	{
		this.sentidoColetaCartao = sentidoColetaCartao;
	}
}

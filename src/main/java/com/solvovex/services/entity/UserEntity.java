/*
 * Mapped to the usuario table. Main reads the five lastSync dates into its millisecond counters at
 * startup and writes each back after that kind's sync stores records, while update merges server
 * data without touching them.
 */
package com.solvovex.services.entity;

import java.util.Date;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * A user of the access list, received from the access server; the logged user also keeps here the
 * time of each kind's last sync.
 */
@Entity
@Table(name = "usuario")
public class UserEntity implements ObjectWithId {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;
	private Long idClient;
	private String name;
	/**
	 * Set by Main when a parameter with a particular name arrives; update does not copy it, so a
	 * user record from the server leaves it in place.
	 */
	private String chaveIntegracaoComtele;
	/**
	 * Null means this kind was never synced; Main turns null into 0 and sends it as lastsync=0.
	 */
	private Date lastSyncUser;
	private Date lastSyncEmpresa;
	private Date lastSyncRegra;
	private Date lastSyncParametro;
	private Date lastSyncPlano;

	/** Copies the values received from the server; the local sync times stay. */
	public void update(UserEntity recebido) {
		// Only idClient and name are copied, so a server record with a null name overwrites the
		// stored name with null.
		this.idClient = recebido.idClient;
		this.name = recebido.name;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getIdClient() {
		return idClient;
	}

	public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}

	public String getName() {
		return name;
	}

	public void setChaveIntegracaoComtele(String chaveIntegracaoComtele) {
		this.chaveIntegracaoComtele = chaveIntegracaoComtele;
	}

	public Date getLastSyncUser() {
		return lastSyncUser;
	}

	public void setLastSyncUser(Date lastSyncUser) {
		this.lastSyncUser = lastSyncUser;
	}

	public Date getLastSyncEmpresa() {
		return lastSyncEmpresa;
	}

	public void setLastSyncEmpresa(Date lastSyncEmpresa) {
		this.lastSyncEmpresa = lastSyncEmpresa;
	}

	public Date getLastSyncRegra() {
		return lastSyncRegra;
	}

	public void setLastSyncRegra(Date lastSyncRegra) {
		this.lastSyncRegra = lastSyncRegra;
	}

	public Date getLastSyncParametro() {
		return lastSyncParametro;
	}

	public void setLastSyncParametro(Date lastSyncParametro) {
		this.lastSyncParametro = lastSyncParametro;
	}

	public Date getLastSyncPlano() {
		return lastSyncPlano;
	}

	public void setLastSyncPlano(Date lastSyncPlano) {
		this.lastSyncPlano = lastSyncPlano;
	}
}

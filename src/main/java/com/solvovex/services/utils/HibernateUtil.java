package com.solvovex.services.utils;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * The local database: Hibernate over an embedded H2 file, configured by hibernate.cfg.xml. Each
 * call runs in its own session; errors come back unchecked.
 */
public class HibernateUtil {

	private static SessionFactory sessionFactory;

	/**
	 * Built once, on first use, then shared; synchronized so two threads cannot each build a
	 * factory.
	 */
	private static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null)
			sessionFactory = new Configuration().configure().buildSessionFactory();
		return sessionFactory;
	}

	public static Object getSingleResultById(Class<?> classe, Long id) {
		// A null id yields null without opening a session.
		if (id == null)
			return null;
		try (Session session = getSessionFactory().openSession()) {
			return session.get(classe, id);
		}
	}

	public static Object[] save(Class<?> classe, Object objeto) {
		return gravar(objeto, true);
	}

	/** Returns the stored copy in the first position. */
	public static Object[] update(Class<?> classe, Object objeto) {
		return gravar(objeto, false);
	}

	/** Stores the logged user, with its sync times; returns the stored copy first. */
	public static Object[] updateUser(Class<?> classe, Object objeto) {
		return gravar(objeto, false);
	}

	private static Object[] gravar(Object objeto, boolean novo) {
		try (Session session = getSessionFactory().openSession()) {
			Transaction transaction = session.beginTransaction();
			try {
				Object gravado = objeto;
				// persist keeps the given object as the stored one, but merge returns a different
				// managed copy. Callers must use the returned element, not their argument.
				if (novo)
					session.persist(objeto);
				else
					gravado = session.merge(objeto);
				transaction.commit();
				return new Object[] { gravado };
			} catch (RuntimeException e) {
				// Rolls back before rethrowing so a failed write commits nothing; the session
				// still closes.
				transaction.rollback();
				throw e;
			}
		}
	}
}

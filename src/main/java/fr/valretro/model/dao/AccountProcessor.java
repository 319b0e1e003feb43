/*
 * Static entry point for account storage. Each method fetches one shared AccountDAO and forwards
 * the call to it. DTOtoEntity turns an AccountDTO and a password into the entity these calls
 * store.
 */
package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.dto.AccountDTO;
import fr.valretro.model.entity.Account;

/**
 * Processeur du compte client.
 */
public class AccountProcessor {

    /**
     * Shared by every method. It is built on first use and reused afterwards.
     */
    private static AccountDAO accountDAO;

    /**
     * Builds the DAO lazily from the MySQLiteHelper singleton. Only the Context of the first
     * caller is used; once the DAO exists, later contexts are ignored.
     */
    private static AccountDAO getDAO(Context context) {
        if (accountDAO == null) {
            MySQLiteHelper dbHelper = MySQLiteHelper.getInstance(context);

            accountDAO = new AccountDAO(dbHelper.getReadableDatabase());
        }
        return accountDAO;
    }


    public static Account get(Context context, int customerId) {
        AccountDAO accountDAO = getDAO(context);
        return accountDAO.get(customerId);
    }



    public static boolean insert(Context context, Account account) {
        AccountDAO accountDAO = getDAO(context);
        return accountDAO.insert(account);
    }


    public static boolean delete(Context context, Account account) {
        AccountDAO accountDAO = getDAO(context);
        return accountDAO.delete(account);
    }

    public static boolean deleteAll(Context context) {
        AccountDAO accountDAO = getDAO(context);
        return accountDAO.deleteAll();
    }

    public static Account get(Context context) {
        AccountDAO accountDAO = getDAO(context);
        return accountDAO.get();
    }

    /**
     * Copies the DTO field by field in the order the Account constructor expects. The password
     * comes from the argument, not from the DTO.
     */
    public static Account DTOtoEntity(AccountDTO accountDTO, String password) {
        return new Account(accountDTO.getCustomerId(),
                accountDTO.getEmail(),
                password,
                accountDTO.getCivilite(),
                accountDTO.getTitle(),
                accountDTO.getNom(),
                accountDTO.getPrenom(),
                accountDTO.getPseudo(),
                accountDTO.getDOB(),
                accountDTO.getAddress(),
                accountDTO.getPostalCode(),
                accountDTO.getCity(),
                accountDTO.getCountryCode(),
                accountDTO.getMobileNumber(),
                accountDTO.isSubscribePromotion(),
                accountDTO.getCreditShellAmount(),
                accountDTO.getNavitaireCustomerNumber(),
                accountDTO.isForcePasswordReset());
    }
}

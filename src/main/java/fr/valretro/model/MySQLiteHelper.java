/*
 * Builds and migrates the app's local SQLite schema through the Android SQLiteOpenHelper
 * lifecycle. getInstance hands out one shared helper that is bound to the application context and
 * reads the database name and version from app resources. Each table's DDL is held in a string
 * constant. onCreate runs every constant on a fresh database. onUpgrade applies version-gated
 * steps in ascending order, so a database that is several versions behind passes through the later
 * steps in sequence, and the version-4 step rebuilds the charges table by copying its rows through
 * a temporary table.
 */
package fr.valretro.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.valretro.R;

public class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Shared helper returned by getInstance. It is null until the first request and becomes null
	 * again after releaseInstance.
	 */
	private static MySQLiteHelper mInstance = null;

	private MySQLiteHelper(Context context) {
		// The name and version come from string and integer resources, so raising
		// R.integer.DATABASE_VERSION is what makes SQLiteOpenHelper call onUpgrade on databases
		// already stored at a lower version. Passing null as the cursor factory selects the
		// default cursors.
		super(context, context.getResources().getString(R.string.DATABASE_NAME), null, context.getResources().getInteger(R.integer.DATABASE_VERSION));
	}

	public static MySQLiteHelper getInstance(Context context) {
		if (mInstance == null) {
			// The application context is kept rather than the caller's, so this static field
			// cannot hold an Activity alive. Calls after the first one ignore their context
			// argument.
			mInstance = new MySQLiteHelper(context.getApplicationContext());
		}

		return mInstance;
	}

	public static void releaseInstance() {
		// Only clears the reference, and nothing here closes an open database. The next
		// getInstance call builds a new helper.
		mInstance = null;
	}

	/**
	 * AUTOINCREMENT keeps SQLite from reusing the id of a deleted row. Like every TINYINT column
	 * in this schema, is_aller_retour gets integer affinity in SQLite.
	 */
	private static final String DATABASE_CREATE_LAST_SEARCH = "CREATE TABLE last_search "
			+ "(id_last_search INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "station_departure TEXT NOT NULL, "
			+ "station_arrival TEXT NOT NULL, "
			+ "code_station_departure TEXT NOT NULL, "
			+ "code_station_arrival TEXT NOT NULL, "
			+ "is_aller_retour TINYINT NOT NULL, "
			+ "nb_adults INTEGER NOT NULL, "
			+ "nb_kids INTEGER NOT NULL, "
			+ "nb_babies INTEGER NOT NULL"
			+ ");";

	/**
	 * name is the primary key, so each parameter name has at most one row. The value is always
	 * stored as text, with its type recorded in a separate column.
	 */
	private static final String DATABASE_CREATE_PARAMETER = "CREATE TABLE parameter "
			+ "(name TEXT PRIMARY KEY, "
			+ "type TEXT NOT NULL, "
			+ "value TEXT NOT NULL"
			+ ");";

	private static final String DATABASE_CREATE_CHECK_APP_VERSION = "CREATE TABLE check_app_version "
			+ "(current_warning TEXT PRIMARY KEY, "
			+ "minimal_warning TEXT NOT NULL, "
			+ "deny_access TINYINT NOT NULL, "
			+ "show_warning_message TINYINT NOT NULL, "
			+ "message TEXT NOT NULL"
			+ ");";

	/**
	 * The two code_mac columns come last, matching the columns that the version-3 upgrade appends.
	 * Fresh and upgraded databases therefore share the same column order. The correspondance
	 * columns, satisfaction and rails are the only nullable ones.
	 */
	private static final String DATABASE_CREATE_TRAJET = "CREATE TABLE trajet "
			+ "(id_booking TEXT NOT NULL, "
			+ "email TEXT NOT NULL, "
			+ "numero_trajet INTEGER NOT NULL, "
			+ "gare_depart TEXT NOT NULL, "
			+ "gare_arrivee TEXT NOT NULL, "
			+ "date_depart INTEGER NOT NULL, "
			+ "date_arrivee INTEGER NOT NULL, "
			+ "duree TEXT NOT NULL, "
			+ "is_retour TINYINT NOT NULL, "
			+ "with_correspondance TINYINT NOT NULL, "
			+ "gare_correspondance TEXT NULL, "
			+ "from_paris TINYINT NOT NULL, "
			+ "date_depart_correspondance INTEGER NULL, "
			+ "date_arrivee_correspondance INTEGER NULL, "
			+ "date_baa INTEGER NOT NULL, "
			+ "is_option_change_allowed TINYINT NOT NULL, "
			+ "is_ticket_exchange_allowed TINYINT NOT NULL, "
			+ "option_change_error_message TEXT NOT NULL, "
			+ "satisfaction INTEGER NULL, "
			+ "exchange_error_message TEXT NOT NULL, "
			+ "trajet_direction INTEGER NOT NULL, "
			+ "retard INTEGER NOT NULL, "
			+ "rails TEXT NULL, "
			+ "fully_personalised TINYINT NOT NULL, "
			+ "code_gare_depart TEXT NOT NULL, "
			+ "code_gare_arrivee TEXT NOT NULL, "
			+ "code_mac_gare_depart TEXT NOT NULL, "
			+ "code_mac_gare_arrivee TEXT NOT NULL"
			+ ");";

	private static final String DATABASE_CREATE_STATION = "CREATE TABLE station "
			+ "(code TEXT PRIMARY KEY, "
			+ "gare_tgv TINYINT NOT NULL, "
			+ "is_top TINYINT NOT NULL, "
			+ "mode INTEGER NOT NULL, "
			+ "name TEXT NOT NULL, "
			+ "longitude DOUBLE NOT NULL, "
			+ "latitude DOUBLE NOT NULL, "
			+ "json_dessert TEXT NOT NULL"
			+ ");";

	/**
	 * There is no primary key, so duplicate rows are accepted. Rows are tied to a booking through
	 * id_booking_parent together with is_retour_parent.
	 */
	private static final String DATABASE_CREATE_SERVICES = "CREATE TABLE services "
			+ "(code TEXT NOT NULL, "
			+ "libelle TEXT NOT NULL, "
			+ "total_amount REAL NOT NULL, "
			+ "quantity INTEGER NOT NULL, "
			+ "id_booking_parent TEXT NOT NULL, "
			+ "is_retour_parent TINYINT NOT NULL, "
			+ "is_ssr TINYINT NOT NULL"
			+ ");";

	private static final String DATABASE_CREATE_SERVICES_PDT = "CREATE TABLE services_pdt "
			+ "(id_booking_parent TEXT NOT NULL, "
			+ "is_retour_parent TINYINT NOT NULL, "
			+ "code TEXT NOT NULL, "
			+ "depart_paris TINYINT NOT NULL, "
			+ "sta INTEGER NOT NULL, "
			+ "std INTEGER NOT NULL, "
			+ "service_duration TEXT NOT NULL, "
			+ "departure_name TEXT NOT NULL, "
			+ "destination_name TEXT NOT NULL, "
			+ "vehicle_code TEXT NOT NULL, "
			+ "vehicle_name TEXT NULL, "
			+ "vehicle_type TEXT NOT NULL "
			+ ");";

	private static final String DATABASE_CREATE_PASSENGER_SERVICES = "CREATE TABLE passengers "
			+ "(code TEXT NOT NULL, "
			+ "numero_passager INTEGER NOT NULL, "
			+ "quantity INTEGER NOT NULL, "
			+ "id_booking_parent TEXT NOT NULL, "
			+ "is_retour_parent TINYINT NOT NULL"
			+ ");";

	/**
	 * exchange_fee has no default here, while the version-4 upgrade adds it with DEFAULT 15.
	 * Inserts into a fresh database must therefore supply the value themselves.
	 */
	private static final String DATABASE_CREATE_BOOKING = "CREATE TABLE booking "
			+ "(numero_dv TEXT NOT NULL, "
			+ "dossier_confirme TINYINT NOT NULL, "
			+ "date_created INTEGER NOT NULL, "
			+ "date_modification INTEGER NOT NULL, "
			+ "date_obselete INTEGER NOT NULL, "
			+ "date_fin_de_periode_de_grace INTEGER NOT NULL, "
			+ "external_payment_authorized TINYINT NOT NULL, "
			+ "has_negative_balance TINYINT NOT NULL, "
			+ "personalisable TINYINT NOT NULL, "
			+ "client_prenom TEXT NOT NULL, "
			+ "exchange_fee INTEGER NOT NULL"
			+ ");";

	private static final String DATABASE_CREATE_CLIENT_INFO = "CREATE TABLE client_info "
			+ "(id_booking_parent TEXT NOT NULL, "
			+ "title TEXT NOT NULL, "
			+ "civilite INTEGER NOT NULL, "
			+ "dob INTEGER NOT NULL, "
			+ "nom TEXT NOT NULL, "
			+ "passenger_type TEXT NOT NULL, "
			+ "prenom TEXT NOT NULL, "
			+ "email TEXT NOT NULL"
			+ ");";

	private static final String DATABASE_CREATE_BOOKING_SUM = "CREATE TABLE booking_sum "
			+ "(numero_dv TEXT NOT NULL, "
			+ "balance_due REAL NOT NULL, "
			+ "credit_shell_amount REAL NOT NULL, "
			+ "payment_by_card REAL NOT NULL, "
			+ "payment_by_credit_shell REAL NOT NULL, "
			+ "payment_by_others REAL NOT NULL, "
			+ "payment_by_voucher REAL NOT NULL, "
			+ "refund_by_card REAL NOT NULL, "
			+ "refund_by_credit_shell REAL NOT NULL, "
			+ "refund_by_others REAL NOT NULL, "
			+ "refund_by_voucher REAL NOT NULL, "
			+ "total_cost REAL NOT NULL"
			+ ");";
	
	/**
	 * The column set and its order must stay in line with COLUMNS in updateCharges. That copy
	 * inserts into this table by position, without a column list.
	 */
	private static final String DATABASE_CREATE_CHARGES = "CREATE TABLE charges "
			+ "(id_booking_parent TEXT NOT NULL, "
			+ "amount REAL NOT NULL,"
			+ "description TEXT NOT NULL,"
			+ "details TEXT NOT NULL,"
			+ "fee_code TEXT NOT NULL,"
			+ "passenger_number INTEGER NOT NULL"
			+ ");";

	private static final String DATABASE_CREATE_BOOKING_PAYMENT = "CREATE TABLE booking_payment "
			+ "(id_booking_parent TEXT NOT NULL, "
			+ "ind INTEGER NOT NULL, "
			+ "amount REAL NOT NULL, "
			+ "type INTEGER NOT NULL, "
			+ "code TEXT NOT NULL, "
			+ "date INTEGER NOT NULL, "
			+ "libelle TEXT NOT NULL"
			+ ");";

	private static final String DATABASE_CREATE_BOOKING_TRAJET = "CREATE TABLE booking_trajet "
			+ "(id_booking_parent TEXT NOT NULL, "
			+ "is_return TINYINT NOT NULL, "
			+ "ambiance TEXT NOT NULL, "
			+ "classe INTEGER NOT NULL, "
			+ "nb_adultes INTEGER NOT NULL, "
			+ "nb_enfants INTEGER NOT NULL"
			+ ");";

	private static final String DATABASE_CREATE_DELAY = "CREATE TABLE Delay "
			+ "(id_booking TEXT NOT NULL, "
			+ "retard INTEGER NOT NULL"
			+ ");";

	private static final String DATABASE_CREATE_BILLET = "CREATE TABLE billet "
			+ "(numero_passager INTEGER NOT NULL, "
			+ "nom_passager TEXT NOT NULL, "
			+ "classe INTEGER NOT NULL, "
			+ "voiture INTEGER NOT NULL, "
			+ "place INTEGER NOT NULL, "
			+ "price REAL NOT NULL, "
			+ "ambiance TEXT NOT NULL, "
			+ "date_naissance TEXT NOT NULL, "
			+ "is_retour_parent TINYINT NOT NULL, "
			+ "id_booking_parent TEXT NOT NULL, "
			+ "billet_url TEXT NOT NULL, "
			+ "deck_level INTEGER NOT NULL, "
			+ "windows TINYINT NOT NULL, "
			+ "passenger_type  TEXT NOT NULL, "
			+ "title  TEXT NOT NULL, "
			+ "prenom_passager  TEXT NOT NULL, "
			+ "qr_code  TEXT NULL,"
			+ "double_deck_train TINYINT NOT NULL"
			+ ");";

	/**
	 * Declared exactly as INTEGER PRIMARY KEY, customer_id becomes an alias of the SQLite rowid.
	 */
	private static final String DATABASE_CREATE_ACCOUNT = "CREATE TABLE account "
			+ "(customer_id INTEGER PRIMARY KEY, "
			+ "email TEXT NOT NULL, "
			+ "password TEXT NOT NULL, "
			+ "civilite INTEGER NOT NULL, "
			+ "title TEXT NOT NULL, "
			+ "nom TEXT NOT NULL, "
			+ "prenom TEXT NOT NULL, "
			+ "pseudo TEXT NULL, "
			+ "dob INTEGER NOT NULL, "
			+ "address TEXT NULL, "
			+ "postal_code TEXT NULL, "
			+ "city TEXT NULL, "
			+ "coutry_code TINYINT NULL, "
			+ "mobile_number TEXT NULL, "
			+ "subscribe_promotion TINYINT NOT NULL, "
			+ "credit_shell_amount DOUBLE NOT NULL, "
			+ "navitaire_customer_number TEXT NOT NULL, "
			+ "force_password_resset TINYINT NOT NULL"
			+ ");";

	private static final String DATABASE_CREATE_SSR_BY_CATEGORY = "CREATE TABLE ssr_by_category "
			+ "(libelle TEXT PRIMARY KEY, "
			+ "color_display TEXT NOT NULL, "
			+ "image_url TEXT NOT NULL, "
			+ "json_ssr_actif TEXT NOT NULL"
			+ ");";
	
	private static final String DATABASE_CREATE_MESSAGE_TO_DISPLAY = "CREATE TABLE MessageToDisplay "
			+ "(bookingId TEXT NOT NULL, "
			+ "dvLevel INTEGER NOT NULL, "
			+ "type INTEGER NOT NULL, "
			+ "titre TEXT NOT NULL, "
			+ "message TEXT NOT NULL, "
			+ "bloquant INTEGER NOT NULL"
			+ ");";

	/**
	 * Because the declared type is TINYINT rather than INTEGER, id is a separate unique key and
	 * not a rowid alias. Every column apart from id is nullable.
	 */
	private static final String DATABASE_CREATE_ENCART = "CREATE TABLE encart "
			+ "(id TINYINT PRIMARY KEY, "
			+ "start_date INTEGER, "
			+ "end_date INTEGER, "
			+ "context_type TEXT NULL, "
			+ "think_bloc_complexity_type INTEGER, "
			+ "think_bloc_type INTEGER, "
			+ "button_title TEXT NULL, "
			+ "url TEXT NULL, "
			+ "description TEXT NULL, "
			+ "legend_title TEXT NULL, "
			+ "legend_subtitle TEXT NULL, "
			+ "title TEXT NULL, "
			+ "image TEXT NULL, "
			+ "bloc_title TEXT NULL "
			+ " "
			+ ");";

	@Override
	public void onCreate(SQLiteDatabase database) {
		// None of the tables declares a foreign key, so the order of creation carries no
		// dependency.
		database.execSQL(DATABASE_CREATE_STATION);
		database.execSQL(DATABASE_CREATE_SSR_BY_CATEGORY);
		database.execSQL(DATABASE_CREATE_PARAMETER);
		database.execSQL(DATABASE_CREATE_CHECK_APP_VERSION);
		database.execSQL(DATABASE_CREATE_TRAJET);
		database.execSQL(DATABASE_CREATE_BILLET);
		database.execSQL(DATABASE_CREATE_ACCOUNT);
		database.execSQL(DATABASE_CREATE_LAST_SEARCH);
		database.execSQL(DATABASE_CREATE_SERVICES);
		database.execSQL(DATABASE_CREATE_PASSENGER_SERVICES);
		database.execSQL(DATABASE_CREATE_BOOKING);
		database.execSQL(DATABASE_CREATE_BOOKING_SUM);
		database.execSQL(DATABASE_CREATE_BOOKING_PAYMENT);
		database.execSQL(DATABASE_CREATE_BOOKING_TRAJET);
		database.execSQL(DATABASE_CREATE_DELAY);
		database.execSQL(DATABASE_CREATE_CHARGES);
		database.execSQL(DATABASE_CREATE_CLIENT_INFO);
		database.execSQL(DATABASE_CREATE_MESSAGE_TO_DISPLAY);
		database.execSQL(DATABASE_CREATE_ENCART);
		database.execSQL(DATABASE_CREATE_SERVICES_PDT);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An old version below 1 gets the full current schema, and the remaining version checks
		// below still run afterwards.
		if (oldVersion < 1) {
			onCreate(db);
		}

		// && binds tighter than ||, so the test reads new == 2 OR (old < 2 AND new > 2). Examples:
		// 1→2 matches the first clause, 1→3 matches the second, and 2→3 matches neither, because
		// the table already exists from the version-2 step.
		if ((newVersion == 2) || (oldVersion < 2) && (newVersion > 2)) {
			db.execSQL(DATABASE_CREATE_MESSAGE_TO_DISPLAY);
		}

		if (oldVersion < 3 && newVersion >= 3) {
			// SQLite requires a non-null default when ALTER TABLE adds a NOT NULL column, so
			// existing trips receive the empty string.
			db.execSQL("ALTER TABLE trajet ADD COLUMN code_mac_gare_depart TEXT NOT NULL DEFAULT ''");
			db.execSQL("ALTER TABLE trajet ADD COLUMN code_mac_gare_arrivee TEXT NOT NULL DEFAULT ''");
		}

		if (oldVersion < 4 && newVersion >= 4) {
			// Every booking row that already exists receives an exchange fee of 15.
			db.execSQL("ALTER TABLE booking ADD COLUMN exchange_fee INTEGER NOT NULL DEFAULT 15");
			// Runs inside the version-4 step, after the booking change and before the tables added
			// in versions 5 and 6.
			updateCharges(db);
		}

		if (oldVersion < 5 && newVersion >= 5) {
			// The encart table first appears at version 5, so it is created only when crossing
			// from below 5 to 5 or above.
			db.execSQL(DATABASE_CREATE_ENCART);
		}

		if (oldVersion < 6 && newVersion >= 6) {
			// The services_pdt table first appears at version 6 and follows the same crossing
			// rule.
			db.execSQL(DATABASE_CREATE_SERVICES_PDT);
		}
	}


	/**
	 * Rebuilds charges in four steps: rename the old table, create it again from
	 * DATABASE_CREATE_CHARGES, copy the rows, then drop the old copy. The SELECT names six
	 * columns, so only those are carried over and any other column of the old table is discarded.
	 * SQLiteOpenHelper runs onUpgrade inside a transaction, so a failing statement rolls back the
	 * whole rebuild.
	 */
	private void updateCharges(SQLiteDatabase db) {
		String CHARGES_OLD = "charges_old";
		String COLUMNS = "id_booking_parent,amount,description,details,fee_code,passenger_number";
		// The table is renamed before the new charges is created, because both tables cannot share
		// one name.
		db.execSQL("ALTER TABLE charges RENAME TO " + CHARGES_OLD + ";");
		db.execSQL(DATABASE_CREATE_CHARGES);
		// INSERT without a column list fills columns by position, so COLUMNS must follow the
		// declaration order in DATABASE_CREATE_CHARGES.
		db.execSQL("INSERT INTO charges SELECT " + COLUMNS + " FROM " + CHARGES_OLD + ";");
		db.execSQL("DROP TABLE " + CHARGES_OLD + ";");
	}

}

-- The app's SQLite database (src/main/res/raw/data), which LocalFileManager copies to databases/database.
-- Tables and columns as ApplicationDatabaseAdapter uses them; its DatabaseHelper creates nothing.
-- Remake the binary with:  rm -f src/main/res/raw/data && sqlite3 src/main/res/raw/data < src/main/res-src/data.sql
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE CATEGORIES (_id INTEGER PRIMARY KEY, name TEXT, product_count INTEGER DEFAULT 0);

CREATE TABLE STORES (_id INTEGER PRIMARY KEY AUTOINCREMENT, store_id TEXT, pseudo_id TEXT, name TEXT, address TEXT,
  city TEXT, state TEXT, zip TEXT, phone TEXT, hours TEXT, distance REAL, latitude REAL, longitude REAL,
  mwg_service_names TEXT, mwg_service_uris TEXT, store_services TEXT, sister_pseudo_id TEXT, sister_store_id TEXT);

CREATE TABLE STATES (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, name TEXT);

CREATE TABLE SETTINGS (_id INTEGER PRIMARY KEY AUTOINCREMENT, new_version_display_number INTEGER DEFAULT 0,
  new_version_display_date TEXT);

CREATE TABLE SL_PRODUCTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, amount INTEGER, item_type INTEGER, dirty_bit INTEGER DEFAULT 0,
  id_sl_category INTEGER, id_mwg INTEGER, name TEXT, description TEXT, brand TEXT, source TEXT, comments TEXT,
  date_expires TEXT, date_modified TEXT, int_display_end_date TEXT, int_end_date TEXT, int_start_date TEXT,
  image TEXT, thumbnail TEXT, price TEXT, id_pig TEXT, id_pseudo_store TEXT, id_store TEXT, checked_on INTEGER DEFAULT 0,
  unit_price TEXT, regular_price TEXT, sku TEXT, size TEXT);

CREATE TABLE SL_COUPONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, coupon_id TEXT, name TEXT, description TEXT, source TEXT,
  category_id INTEGER, item_type INTEGER, value TEXT, summary TEXT, vendor TEXT, image_url TEXT, brand TEXT, state TEXT,
  is_removable TEXT, target TEXT, expiration_date TEXT, count INTEGER, dirty_bit INTEGER DEFAULT 0, checked_on INTEGER DEFAULT 0);

CREATE TABLE SL_REWARDS (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, item_type INTEGER, description TEXT, message TEXT,
  start_date TEXT, end_date TEXT, total_amount TEXT, total_amount_label TEXT, expiration_amount TEXT,
  expiration_amount_label TEXT, limit_value TEXT, limit_label TEXT, text_string TEXT, program_link TEXT,
  program_link_label TEXT, image_url TEXT, category_id INTEGER, type INTEGER, source TEXT,
  dirty_bit INTEGER DEFAULT 0, checked_on INTEGER DEFAULT 0);

CREATE TABLE POINTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, amount TEXT, expiration TEXT, reward_id TEXT);

CREATE TABLE TRANSACTIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, transaction_date TEXT, retailer TEXT, points TEXT, reward_id TEXT);

-- read before any circular is loaded: the add-item category list (refilled from the circular's categories)
INSERT INTO CATEGORIES (_id, name, product_count) VALUES (0, 'Other', 0), (1, 'Produce', 2), (2, 'Meat & Seafood', 2),
  (3, 'Dairy', 2), (4, 'Bakery', 1), (5, 'Pantry', 1);
-- getNewVersionDisplayNumber/Date read and update the one row
INSERT INTO SETTINGS (new_version_display_number, new_version_display_date) VALUES (0, NULL);
-- the registration form's state list
INSERT INTO STATES (code, name) VALUES ('AL','Alabama'),('AK','Alaska'),('AZ','Arizona'),('AR','Arkansas'),('CA','California'),
  ('CO','Colorado'),('CT','Connecticut'),('DE','Delaware'),('DC','District of Columbia'),('FL','Florida'),('GA','Georgia'),
  ('HI','Hawaii'),('ID','Idaho'),('IL','Illinois'),('IN','Indiana'),('IA','Iowa'),('KS','Kansas'),('KY','Kentucky'),
  ('LA','Louisiana'),('ME','Maine'),('MD','Maryland'),('MA','Massachusetts'),('MI','Michigan'),('MN','Minnesota'),
  ('MS','Mississippi'),('MO','Missouri'),('MT','Montana'),('NE','Nebraska'),('NV','Nevada'),('NH','New Hampshire'),
  ('NJ','New Jersey'),('NM','New Mexico'),('NY','New York'),('NC','North Carolina'),('ND','North Dakota'),('OH','Ohio'),
  ('OK','Oklahoma'),('OR','Oregon'),('PA','Pennsylvania'),('RI','Rhode Island'),('SC','South Carolina'),
  ('SD','South Dakota'),('TN','Tennessee'),('TX','Texas'),('UT','Utah'),('VT','Vermont'),('VA','Virginia'),
  ('WA','Washington'),('WV','West Virginia'),('WI','Wisconsin'),('WY','Wyoming');

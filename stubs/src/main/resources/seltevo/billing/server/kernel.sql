-- Stand-in for the billing host: the kernel tables that the pay module reads and writes.
CREATE TABLE IF NOT EXISTS module ( id int(11) NOT NULL auto_increment, title varchar(255) NOT NULL default '',
  package_server varchar(255) NOT NULL default '', PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS service ( id int(11) NOT NULL auto_increment, mid int(11) NOT NULL default '0',
  title varchar(255) NOT NULL default '', PRIMARY KEY (id) );
-- mode: 0 credit, 1 debet
CREATE TABLE IF NOT EXISTS contract ( id int(11) NOT NULL auto_increment, title varchar(255) NOT NULL default '',
  mode tinyint(1) NOT NULL default '0', PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS contract_service ( cid int(11) NOT NULL, sid int(11) NOT NULL,
  date1 date default NULL, date2 date default NULL, KEY cid (cid), KEY sid (sid) );
CREATE TABLE IF NOT EXISTS contract_account ( yy int(11) NOT NULL, mm int(11) NOT NULL, cid int(11) NOT NULL,
  sid int(11) NOT NULL, summa decimal(12,2) NOT NULL default '0', PRIMARY KEY (yy, mm, cid, sid) );
CREATE TABLE IF NOT EXISTS contract_balance ( yy int(11) NOT NULL, mm int(11) NOT NULL, cid int(11) NOT NULL,
  summa decimal(12,2) NOT NULL default '0', PRIMARY KEY (yy, mm, cid) );

-- Stand-in server's database (H2, in memory), made at its start. Each part of the app adds its
-- tables below its own heading.

-- Users, their rights and settings (login, registration, settings)
CREATE TABLE users (
  user_name VARCHAR(32) PRIMARY KEY,
  pass_word VARCHAR(32) NOT NULL,
  corp_name VARCHAR(200),
  corp_email VARCHAR(100),
  mobile_phone VARCHAR(20),
  fun_purview VARCHAR(500) NOT NULL,
  remind_interval_id INT,
  arrears_days INT
);

-- Users whose phone is registered for push messages
CREATE TABLE mobile_user (
  user_name VARCHAR(32) PRIMARY KEY
);

-- Customers (first sides of sale contracts) and suppliers (second sides of buy contracts)
CREATE TABLE side (
  side_id INT PRIMARY KEY,
  side_name VARCHAR(100) NOT NULL,
  side_kind VARCHAR(10) NOT NULL -- 'first' (customer) or 'second' (supplier)
);

CREATE TABLE project (
  project_id INT PRIMARY KEY,
  project_code VARCHAR(32) NOT NULL,
  project_name VARCHAR(100) NOT NULL,
  invest_sum DECIMAL(14,2) NOT NULL,
  project_type VARCHAR(50) NOT NULL,
  begin_date DATE NOT NULL,
  finished BOOLEAN NOT NULL
);

CREATE TABLE project_person (
  project_id INT NOT NULL,
  user_id VARCHAR(32) NOT NULL,
  role_name VARCHAR(50) NOT NULL,
  person_name VARCHAR(50) NOT NULL
);

-- Contract kinds: P1, R1, T1, T2, T3, O1 are sold; M1 (work), M2 (equipment), M3 (material) bought
CREATE TABLE contract_kind (
  kind_id VARCHAR(8) PRIMARY KEY,
  kind_name VARCHAR(50) NOT NULL,
  sale_or_buy VARCHAR(4) NOT NULL
);

-- The contract functions listed per type (sale/buy); curr_lan is the right a user needs
CREATE TABLE contract_fun (
  fun_id VARCHAR(8) PRIMARY KEY,
  curr_lan VARCHAR(8) NOT NULL,
  fun_name VARCHAR(50) NOT NULL,
  fun_type VARCHAR(4) NOT NULL,
  sort_no INT NOT NULL
);

-- Main contracts; a supplementary contract has main_contract_id set and change_type/contract_sum
-- as its change. A buy contract may serve a sale contract (sale_contract_id).
CREATE TABLE contract (
  contract_id INT PRIMARY KEY,
  contract_code VARCHAR(32) NOT NULL,
  contract_name VARCHAR(100) NOT NULL,
  kind_id VARCHAR(8) NOT NULL,
  project_id INT NOT NULL,
  first_side_id INT NOT NULL,
  second_side_id INT NOT NULL,
  contract_sum DECIMAL(14,2) NOT NULL,
  subscribe_date DATE NOT NULL,
  due_date DATE NOT NULL,         -- when the whole sum is due
  finished BOOLEAN NOT NULL,
  main_contract_id INT,
  change_type VARCHAR(20),
  sale_contract_id INT
);

-- Money received (sale contracts) or paid (buy contracts)
CREATE TABLE contract_return (
  fact_id INT PRIMARY KEY,
  contract_id INT NOT NULL,
  fact_date DATE NOT NULL,
  fact_sum DECIMAL(14,2) NOT NULL,
  return_corp VARCHAR(100) NOT NULL,
  return_explain VARCHAR(100) NOT NULL
);

CREATE TABLE contract_invoice (
  invoice_id INT PRIMARY KEY,
  contract_id INT NOT NULL,
  invoice_date DATE NOT NULL,
  invoice_sum DECIMAL(14,2) NOT NULL,
  invoice_name VARCHAR(100) NOT NULL
);

-- Equipment (M2) and material (M3) demanded by a contract
CREATE TABLE demand (
  demand_id INT PRIMARY KEY,
  contract_id INT NOT NULL,
  demand_kind VARCHAR(10) NOT NULL, -- 'equip' or 'material'
  good_name VARCHAR(100) NOT NULL,
  unit_price DECIMAL(14,2) NOT NULL,
  indent_num DECIMAL(14,2) NOT NULL,
  indent_unit VARCHAR(10) NOT NULL
);

-- Work (M1) demanded by a contract
CREATE TABLE work_demand (
  work_id INT PRIMARY KEY,
  contract_id INT NOT NULL,
  work_code VARCHAR(32) NOT NULL,
  work_name VARCHAR(100) NOT NULL
);

-- Arrears
-- Arrears reminders per user; arrears_days is the overdue threshold the reminder is about (the
-- client carries it on as the arrearsDays of ARREARSSTAT_LIST), get_date the day it was made.
CREATE TABLE arrears_message (
  message_id INT PRIMARY KEY,
  content VARCHAR(200) NOT NULL,
  user_name VARCHAR(32) NOT NULL,
  arrears_days INT NOT NULL,
  get_date DATE NOT NULL,
  if_read CHAR(1) NOT NULL -- '0' unread, '1' read
);

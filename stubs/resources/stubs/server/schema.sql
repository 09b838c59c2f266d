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

-- Archives
-- Archives filed for a project (one filing), and the archives it holds (its lines)
CREATE TABLE archives_pigeonhole (
  pigeonhole_id INT PRIMARY KEY,
  project_id INT NOT NULL,
  pigeonhole_corp VARCHAR(100) NOT NULL, -- the unit that filed them
  pigeonhole_name VARCHAR(100) NOT NULL,
  store_place VARCHAR(100) NOT NULL,
  pigeonhole_man VARCHAR(50) NOT NULL,
  pigeonhole_ins VARCHAR(200) NOT NULL,  -- explanation
  pigeonhole_date DATE NOT NULL
);

CREATE TABLE archives_pigeonhole_line (
  line_id INT PRIMARY KEY,
  pigeonhole_id INT NOT NULL,
  archives_name VARCHAR(100) NOT NULL,
  archives_type VARCHAR(50) NOT NULL,
  medium_type VARCHAR(50) NOT NULL,
  unit VARCHAR(10) NOT NULL,
  pigeonhole_num INT NOT NULL
);

-- Borrowings of a project's archives; each line borrows some of one filed archive
CREATE TABLE archives_borrow (
  borrow_id INT PRIMARY KEY,
  project_id INT NOT NULL,
  borrow_corp VARCHAR(100) NOT NULL,
  borrow_name VARCHAR(100) NOT NULL,
  borrow_man VARCHAR(50) NOT NULL,
  borrow_ins VARCHAR(200) NOT NULL,
  borrow_date DATE NOT NULL
);

CREATE TABLE archives_borrow_line (
  line_id INT PRIMARY KEY,
  borrow_id INT NOT NULL,
  pigeonhole_line_id INT NOT NULL,
  borrow_num INT NOT NULL
);

-- Returns of a borrowing; each line gives back some of one borrowed line
CREATE TABLE archives_return (
  return_id INT PRIMARY KEY,
  borrow_id INT NOT NULL,
  return_corp VARCHAR(100) NOT NULL,
  return_name VARCHAR(100) NOT NULL,
  return_man VARCHAR(50) NOT NULL,
  return_ins VARCHAR(200) NOT NULL,
  return_date DATE NOT NULL
);

CREATE TABLE archives_return_line (
  line_id INT PRIMARY KEY,
  return_id INT NOT NULL,
  borrow_line_id INT NOT NULL,
  is_deformity VARCHAR(4) NOT NULL,       -- '是' (damaged) or '否'
  return_remark VARCHAR(200) NOT NULL,
  return_num INT NOT NULL
);

-- Part A: first page, settings and registration
-- The intervals a user may choose for arrears reminders (users.remind_interval_id)
CREATE TABLE remind_interval (
  interval_id INT PRIMARY KEY,
  interval_name VARCHAR(50) NOT NULL,
  sort_no INT NOT NULL
);

-- The last check code sent to each phone for registration
CREATE TABLE check_code (
  mobile_phone VARCHAR(20) PRIMARY KEY,
  code VARCHAR(10) NOT NULL
);

-- Registrations reported to the backup number (GETUSERREGINFO)
CREATE TABLE reg_info_copy (
  copy_id INT AUTO_INCREMENT PRIMARY KEY,
  backup_phone VARCHAR(20) NOT NULL,
  user_name VARCHAR(32) NOT NULL,
  corp_name VARCHAR(200) NOT NULL
);

-- Goods
-- The goods catalogue: ids of equipment start with "SB" (the client tests it), materials otherwise
CREATE TABLE good (
  good_id VARCHAR(16) PRIMARY KEY,
  good_name VARCHAR(100) NOT NULL,
  spec VARCHAR(50) NOT NULL,
  model VARCHAR(50) NOT NULL,
  unit VARCHAR(10) NOT NULL,
  unit_price DECIMAL(14,2) NOT NULL
);

-- The parts of a piece of equipment, per_set of each in one set
CREATE TABLE good_part (
  part_id VARCHAR(16) PRIMARY KEY,
  good_id VARCHAR(16) NOT NULL,
  part_name VARCHAR(100) NOT NULL,
  part_unit VARCHAR(10) NOT NULL,
  per_set DECIMAL(14,2) NOT NULL
);

-- Goods arriving on a buy contract, checked and accepted by duty_man
CREATE TABLE good_arrive (
  arrive_id VARCHAR(16) PRIMARY KEY,
  project_id INT NOT NULL,
  contract_id INT NOT NULL,
  arrive_name VARCHAR(100) NOT NULL,
  duty_man VARCHAR(50) NOT NULL,
  arrive_date DATE NOT NULL,
  remark VARCHAR(200) NOT NULL
);

CREATE TABLE good_arrive_detail (
  detail_id VARCHAR(16) PRIMARY KEY,
  arrive_id VARCHAR(16) NOT NULL,
  good_id VARCHAR(16) NOT NULL,
  contract_num DECIMAL(14,2) NOT NULL,
  arrive_num DECIMAL(14,2) NOT NULL
);

-- The documents that came with an arrival, and how many of each
CREATE TABLE good_arrive_data (
  data_id VARCHAR(16) PRIMARY KEY,
  arrive_id VARCHAR(16) NOT NULL,
  data_name VARCHAR(100) NOT NULL,
  data_num INT NOT NULL
);

-- Goods taken into store
CREATE TABLE good_get_in (
  get_in_id VARCHAR(16) PRIMARY KEY,
  project_id INT NOT NULL,
  contract_id INT NOT NULL,
  get_in_name VARCHAR(100) NOT NULL,
  handle_man VARCHAR(50) NOT NULL,
  delivery_note VARCHAR(50) NOT NULL,
  get_in_date DATE NOT NULL,
  remark VARCHAR(200) NOT NULL
);

CREATE TABLE good_get_in_detail (
  detail_id VARCHAR(16) PRIMARY KEY,
  get_in_id VARCHAR(16) NOT NULL,
  good_id VARCHAR(16) NOT NULL,
  store_place VARCHAR(50) NOT NULL,
  get_in_type VARCHAR(20) NOT NULL,
  get_in_num DECIMAL(14,2) NOT NULL
);

-- Goods given out of store to a team
CREATE TABLE good_get_out (
  get_out_id VARCHAR(16) PRIMARY KEY,
  project_id INT NOT NULL,
  out_corp VARCHAR(100) NOT NULL,
  out_man VARCHAR(50) NOT NULL,
  out_ins VARCHAR(200) NOT NULL,
  out_date DATE NOT NULL
);

CREATE TABLE good_get_out_detail (
  detail_id VARCHAR(16) PRIMARY KEY,
  get_out_id VARCHAR(16) NOT NULL,
  good_id VARCHAR(16) NOT NULL,
  apply_num DECIMAL(14,2) NOT NULL,
  fact_num DECIMAL(14,2) NOT NULL
);

-- The goods in store at a date (balance)
CREATE TABLE good_balance (
  balance_id VARCHAR(16) PRIMARY KEY,
  project_id INT NOT NULL,
  balance_man VARCHAR(50) NOT NULL,
  balance_ins VARCHAR(200) NOT NULL,
  balance_date DATE NOT NULL
);

CREATE TABLE good_balance_detail (
  detail_id VARCHAR(16) PRIMARY KEY,
  balance_id VARCHAR(16) NOT NULL,
  good_id VARCHAR(16) NOT NULL,
  store_num DECIMAL(14,2) NOT NULL
);

-- Stock counts: the book quantity against the quantity found
CREATE TABLE good_inventory (
  inventory_id VARCHAR(16) PRIMARY KEY,
  project_id INT NOT NULL,
  inventory_man VARCHAR(50) NOT NULL,
  inventory_ins VARCHAR(200) NOT NULL,
  inventory_date DATE NOT NULL
);

CREATE TABLE good_inventory_detail (
  detail_id VARCHAR(16) PRIMARY KEY,
  inventory_id VARCHAR(16) NOT NULL,
  good_id VARCHAR(16) NOT NULL,
  account_num DECIMAL(14,2) NOT NULL,
  store_num DECIMAL(14,2) NOT NULL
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

-- schema of the JDBC mail store (JDBC.enabled=true) and of UserHandlerJDBC
CREATE TABLE IF NOT EXISTS author (
  id       INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(64) NOT NULL,
  password VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS t_inbox (
  ID         INT AUTO_INCREMENT PRIMARY KEY,
  content    LONGTEXT,
  title      VARCHAR(255),
  createtime DATE,
  receiverID INT,
  size       BIGINT,
  sender     VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS t_outbox (
  ID         INT AUTO_INCREMENT PRIMARY KEY,
  content    LONGTEXT,
  title      VARCHAR(255),
  createtime DATE,
  senderID   INT,
  size       BIGINT,
  sender     VARCHAR(64),
  receiver   TEXT
);
